package ru.velrefen.domain.interactor;

import ru.velrefen.app.screens._base.controller.MVC;

public interface FileModelOperations extends MVC.ModelOperations {

    interface FileListener {
        /**
         * path is the absolute path of the downloaded copy in the app's cache directory.
         */
        void onFileDownloaded(String path);
    }

    void downloadFile(String url, String fileName, FileListener listener, OnErrorListener errorListener);
}
