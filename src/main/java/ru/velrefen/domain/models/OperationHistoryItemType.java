package ru.velrefen.domain.models;

/**
 * Типы строк истории операций: сведения об адресе и месяц оборотной ведомости. Значения не
 * пересекаются с типами служебных строк списка.
 */
public enum OperationHistoryItemType {
    INFO(10),
    ITEM(11);

    private final int value;

    OperationHistoryItemType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
