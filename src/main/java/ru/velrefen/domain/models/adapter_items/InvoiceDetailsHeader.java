package ru.velrefen.domain.models.adapter_items;

/**
 * Header row above the services of an invoice.
 */
public class InvoiceDetailsHeader {
}
