package ru.velrefen.domain.models;

/**
 * Значение динамического поля в теле новой заявки: id описания поля и значение строкой.
 */
public class NewDynamicField {
    private Long dynamicFieldId;
    private String value;

    public NewDynamicField(ObjectDynamicField objectDynamicField) {
        if (objectDynamicField.getDynamicField() != null) {
            this.dynamicFieldId = objectDynamicField.getDynamicField().getId();
        }
        this.value = objectDynamicField.getValue();
    }
}
