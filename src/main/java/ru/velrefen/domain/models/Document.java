/*
 * Read-only holder of a document's name, creation date string, viewed flag and file.
 */
package ru.velrefen.domain.models;

/**
 * Документ жильца (api/api/documents/files).
 */
public class Document {
    private String name;
    private String creationDate;
    private boolean viewedByClient;
    private HashAttachment file;

    public String getName() {
        return name;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public boolean isViewedByClient() {
        return viewedByClient;
    }

    public HashAttachment getFile() {
        return file;
    }
}
