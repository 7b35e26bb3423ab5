/*
 * Collects a rating, comment and photos for one request before sending. requestId is write-only
 * here and identifies the rated request.
 */
package ru.velrefen.domain.models;

import java.util.List;

/**
 * Черновик оценки заявки: заявка, оценка, комментарий и фотографии.
 */
public class Review {
    private long requestId;
    private int rating;
    private String comment;
    private List<AttachedFile> attachedPhotoFiles;

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public List<AttachedFile> getAttachedPhotoFiles() {
        return attachedPhotoFiles;
    }

    public void setAttachedPhotoFiles(List<AttachedFile> attachedPhotoFiles) {
        this.attachedPhotoFiles = attachedPhotoFiles;
    }

    /**
     * addPhoto and removePhoto work on the list passed to setAttachedPhotoFiles, so that list must
     * be set first.
     */
    public void addPhoto(AttachedFile file) {
        attachedPhotoFiles.add(file);
    }

    public void removePhoto(AttachedFile file) {
        // Removal relies on AttachedFile equality.
        attachedPhotoFiles.remove(file);
    }
}
