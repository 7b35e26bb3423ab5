package ru.velrefen.domain.models;

/**
 * Элемент выпадающего списка с подписью и дополнительной строкой.
 */
public interface NamedDropDownType {
    String getLabel();

    String getSubLabel();
}
