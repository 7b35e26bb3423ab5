package ru.velrefen.domain.models.adapter_items;

/**
 * Row shown when a service search finds nothing.
 */
public class NoServicesFound {
}
