/*
 * Mutable draft holding a message and a photo list that changes only through add and remove.
 */
package ru.velrefen.domain.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Черновик отзыва о приложении: текст и фотографии.
 */
public class AppReview {
    private String message;
    /**
     * Created empty and final, so the getter never returns null. It returns the live list, so
     * changes made through it alter the draft.
     */
    private final List<AttachedFile> attachedPhotoFiles = new ArrayList<>();

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<AttachedFile> getAttachedPhotoFiles() {
        return attachedPhotoFiles;
    }

    public void addPhoto(AttachedFile file) {
        attachedPhotoFiles.add(file);
    }

    /**
     * List.remove relies on AttachedFile.equals, so it removes the first photo with the same id,
     * url, uri and fileName, even when that is a different instance.
     */
    public void removePhoto(AttachedFile file) {
        attachedPhotoFiles.remove(file);
    }
}
