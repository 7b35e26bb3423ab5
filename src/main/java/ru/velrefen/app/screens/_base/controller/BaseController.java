/*
 * Base MVC controller that holds its view through a weak reference and tracks the RxJava
 * subscriptions made while that view is attached. onTakeView must run before any call that uses
 * the view, and onLossView drops the view and disposes those subscriptions. Error handling hides
 * the loading dialog, logs out on code 401, and otherwise may show the error as an icon message.
 */
package ru.velrefen.app.screens._base.controller;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;

import ru.velrefen.data.LocalRepository;
import ru.velrefen.data.ModelError;
import ru.velrefen.data.models.LoginModel;

import timber.log.Timber;

public class BaseController<V extends MVC.ViewOperations> implements MVC.ControllerOperations<V> {

    /**
     * Replaced on every onTakeView because a disposed CompositeDisposable disposes anything added
     * to it later.
     */
    protected CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * The weak reference lets the view be collected even if the controller outlives it.
     */
    private WeakReference<V> viewWeakReference;
    private boolean fromSaveInstanceState;

    /**
     * Returns the same disposable so a subscription can be registered inline where it is created.
     */
    public Disposable addToDisposable(Disposable d) {
        compositeDisposable.add(d);
        return d;
    }

    @Override
    public void onTakeView(V view, boolean fromSaveInstanceState) {
        this.viewWeakReference = new WeakReference<>(view);
        this.fromSaveInstanceState = fromSaveInstanceState;
        this.compositeDisposable = new CompositeDisposable();
    }

    @Override
    public void onLossView() {
        this.viewWeakReference = null;
        // Cancels every subscription made for this view so no callback touches it after it is
        // gone.
        compositeDisposable.dispose();
    }

    @Override
    public boolean isViewAttached() {
        return viewWeakReference != null && viewWeakReference.get() != null;
    }

    @Override
    public boolean isRestoring() {
        return fromSaveInstanceState;
    }

    @Override
    public void handleError(ModelError e, boolean addToTopOfScreen, ErrorMessageBuilder messageBuilder) {
        hideLoading();
        // Code 401 always leads to logout; addToTopOfScreen true only suppresses the icon message.
        if (e.getCode() == 401) {
            logout();
        } else {
            if (isViewAttached() && !addToTopOfScreen) {
                String message = (messageBuilder == null) ? e.getMessage() : messageBuilder.buildErrorMessage(e);
                getView().showIconMessage(message);
            }
        }
    }

    @Override
    public void handleError(ModelError e) {
        handleError(e, false, null);
    }

    @Override
    public void logout() {
        // Local data is cleared even when no view is attached, but the view is told to log out
        // only after the toggle list loads.
        LocalRepository.getInstance().clear();
        if (isViewAttached()) {
            LoginModel.INSTANCE.loadToggleList(result -> {
                        // Checked again because the view may have detached while the toggle list
                        // was loading.
                        if (isViewAttached()) {
                            getView().logout();
                        }
                    },
                    error -> {
                        Timber.w(getClass().getCanonicalName(), "Cannot load toggles" + error.getCode() + " " + error.getErrorMessage());
                    });
        }
    }

    public V getView() {
        return viewWeakReference == null ? null : viewWeakReference.get();
    }

    public void showLoading() {
        if (isViewAttached()) {
            getView().showLoadingDialog();
        }
    }

    public void hideLoading() {
        if (isViewAttached()) {
            getView().hideLoadingDialog();
        }
    }
}
