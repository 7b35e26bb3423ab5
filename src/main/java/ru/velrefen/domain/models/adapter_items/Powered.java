package ru.velrefen.domain.models.adapter_items;

/**
 * Dashboard row naming who the app is powered by.
 */
public class Powered {
}
