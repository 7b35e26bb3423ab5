package ru.velrefen.domain.models;

import java.util.List;

/**
 * Часть "comment" запроса правки комментария: новый текст и id файлов, которые остаются; новые
 * файлы идут отдельными частями.
 */
public class EditCommentData {
    private String text;
    private List<Long> fileIds;

    public void setText(String text) {
        this.text = text;
    }

    public void setFileIds(List<Long> fileIds) {
        this.fileIds = fileIds;
    }
}
