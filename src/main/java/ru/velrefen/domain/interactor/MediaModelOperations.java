/*
 * Loads untyped media items into a listener. It has no error callback.
 */
package ru.velrefen.domain.interactor;

import java.util.List;

public interface MediaModelOperations {

    interface MediaListener {
        void onMediaLoaded(List<Object> items);
    }

    void load(MediaListener listener);
}
