/*
 * Holds an Integer id and an email. There are no getters or setters, so the values leave the
 * object only when it is serialized.
 */
package ru.velrefen.domain.models;

/**
 * Тело включения и выключения автоплатежа.
 */
public class AutoPaymentStartStopRequest {
    private Integer autoPaymentId;
    private String email;

    public AutoPaymentStartStopRequest(Integer autoPaymentId, String email) {
        this.autoPaymentId = autoPaymentId;
        this.email = email;
    }
}
