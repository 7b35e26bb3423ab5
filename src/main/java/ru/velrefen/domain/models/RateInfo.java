/*
 * The value is fixed at construction and only the comment can change afterwards; Request's parcel
 * constructor builds one this way.
 */
package ru.velrefen.domain.models;

/**
 * Оценка выполненной заявки: число (value) и комментарий.
 */
public class RateInfo {
    private int value;
    private String comment;

    public RateInfo(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
