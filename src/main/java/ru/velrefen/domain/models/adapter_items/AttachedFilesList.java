package ru.velrefen.domain.models.adapter_items;

import java.util.List;

import ru.velrefen.domain.models.AttachedFile;

/**
 * One row holding a list of attached photos (isPhoto true) or of other files (isPhoto false).
 */
public class AttachedFilesList {
    private final List<AttachedFile> files;
    private final int filesCount;
    private final boolean isPhoto;
    private int photoMaxCount;

    public AttachedFilesList(List<AttachedFile> files, int filesCount, boolean isPhoto) {
        this.files = files;
        this.filesCount = filesCount;
        this.isPhoto = isPhoto;
    }

    public List<AttachedFile> getFiles() {
        return files;
    }

    public int getFilesCount() {
        return filesCount;
    }

    public boolean isPhoto() {
        return isPhoto;
    }

    /**
     * The most files the row lets the user attach; 0 until set.
     */
    public int getPhotoMaxCount() {
        return photoMaxCount;
    }

    public void setPhotoMaxCount(int photoMaxCount) {
        this.photoMaxCount = photoMaxCount;
    }
}
