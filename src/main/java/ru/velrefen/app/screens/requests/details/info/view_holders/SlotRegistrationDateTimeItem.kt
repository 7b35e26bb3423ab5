package ru.velrefen.app.screens.requests.details.info.view_holders

/**
 * The time slot a request was registered for: the day and the from/to times.
 */
class SlotRegistrationDateTimeItem(val date: String, val from: String, val to: String)
