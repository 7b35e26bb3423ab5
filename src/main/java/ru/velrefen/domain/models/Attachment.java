/*
 * Mutable holder of a URL and a file name.
 */
package ru.velrefen.domain.models;

/**
 * Файл для скачивания или просмотра: адрес и имя файла.
 */
public class Attachment {
    private String url;
    private String fileName;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Returns fileName, the same value as getFileName. No separate name is stored.
     */
    public String getName() {
        return fileName;
    }
}
