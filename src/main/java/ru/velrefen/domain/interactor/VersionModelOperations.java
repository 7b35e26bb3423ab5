/*
 * Declares app version checks: checkVersion reports a CheckVersionResult for a brand, instance and
 * platform through a listener, while checkVersionNew takes only the platform and returns an RxJava
 * Single of CheckVersionResultNew.
 */
package ru.velrefen.domain.interactor;

import io.reactivex.Single;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.CheckVersionResult;
import ru.velrefen.domain.models.CheckVersionResultNew;

public interface VersionModelOperations extends MVC.ModelOperations {

    interface CheckVersionListener {
        void onVersionChecked(CheckVersionResult result);
    }

    void checkVersion(
            String brand,
            String instance,
            String platform,
            CheckVersionListener listener,
            OnErrorListener errorListener
    );
    Single<CheckVersionResultNew> checkVersionNew(String platform);
}
