package ru.velrefen.domain.models;

/**
 * Тело включения или выключения предложения оценить выполненные заявки.
 */
public class TicketRateInfoBody {
    private boolean enabled;

    public TicketRateInfoBody(boolean enabled) {
        this.enabled = enabled;
    }
}
