package ru.velrefen.domain.models.adapter_items;

/**
 * Dashboard row with the pay-by-QR button.
 */
public class SmartPaymentButton {
}
