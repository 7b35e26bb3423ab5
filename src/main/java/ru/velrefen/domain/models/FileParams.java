package ru.velrefen.domain.models;

/**
 * Ограничения на прикрепляемые файлы (api/api/configurations/files-params).
 */
public class FileParams {
    private int maxFilesCount;

    public int getMaxFilesCount() {
        return maxFilesCount;
    }
}
