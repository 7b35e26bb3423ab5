// Stand-in for the PDF viewer library (com.github.barteksc:android-pdf-viewer is not served here): error listener.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
