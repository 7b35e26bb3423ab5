package ru.velrefen.domain.models;

/**
 * Часть "comment" запроса нового комментария к новости; файлы идут отдельными частями.
 */
public class AddCommentData {
    private long newsId;
    private String text;

    public AddCommentData(long newsId) {
        this.newsId = newsId;
    }

    public void setText(String text) {
        this.text = text;
    }
}
