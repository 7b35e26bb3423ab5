// Stand-in for the PDF viewer library (com.github.barteksc:android-pdf-viewer is not served here): load listener.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
