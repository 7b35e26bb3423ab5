/*
 * Contracts of the MVC layer: model callbacks for success and for ModelError failure, the
 * operations a view offers (dialogs, messages, loading indicators, logout), and the lifecycle and
 * error handling a controller offers.
 */
package ru.velrefen.app.screens._base.controller;

import ru.velrefen.data.ModelError;

public interface MVC {

    interface ModelOperations {

        interface OnSuccessListener {
            void onSuccess();
        }

        interface OnErrorListener {
            void onError(ModelError e);
        }
    }

    interface ViewOperations {

        void hideKeyboard();

        void showYesNoDialog(String text, String yesLabel, String noLabel, int requestCode);

        void logout();

        void showMessage(String message);

        void showMessage(String message, int duration);

        void showIconMessage(String message);

        void showIconMessage(String message, String title, int imageResource);

        void showLoadingDialog();

        void showLoadingDialog(String message);

        void showLoadingDialogNoRemove(String message);

        void hideLoadingDialog();
    }

    interface ControllerOperations<V extends ViewOperations> {

        /**
         * Turns a ModelError into the text shown; BaseController uses the error's own message when
         * none is given.
         */
        interface ErrorMessageBuilder {
            String buildErrorMessage(ModelError error);
        }

        void onTakeView(V view, boolean fromSaveInstanceState);

        void onLossView();

        boolean isViewAttached();

        boolean isRestoring();

        void handleError(ModelError e);

        /**
         * When addToTopOfScreen is true, BaseController shows no icon message for the error.
         */
        void handleError(ModelError e, boolean addToTopOfScreen, ErrorMessageBuilder messageBuilder);

        void logout();
    }
}
