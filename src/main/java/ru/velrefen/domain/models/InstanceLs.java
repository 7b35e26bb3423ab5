package ru.velrefen.domain.models;

/**
 * Ответ роутера на поиск инстанса по номеру лицевого счёта.
 */
public class InstanceLs {
    private String instanceUrl;

    public String getInstanceUrl() {
        return instanceUrl;
    }
}
