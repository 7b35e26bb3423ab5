package ru.velrefen.domain.models.adapter_items;

/**
 * Dashboard row that invites the user to rate the app.
 */
public class RateAppData {
}
