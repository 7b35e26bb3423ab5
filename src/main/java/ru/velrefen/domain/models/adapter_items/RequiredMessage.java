package ru.velrefen.domain.models.adapter_items;

/**
 * Row telling that fields marked with a star must be filled.
 */
public class RequiredMessage {
}
