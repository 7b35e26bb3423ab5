/*
 * Write-only body of the review request. The message, application version and operating system
 * type and version are set through setters and read only by JSON serialization.
 */
package ru.velrefen.domain.models;

/**
 * Часть "review" запроса отзыва о приложении; фотографии идут отдельными частями.
 */
public class ReviewData {
    private String message;
    private String applicationVersion;
    private String osType;
    private String osVersion;

    public void setMessage(String message) {
        this.message = message;
    }

    public void setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
}
