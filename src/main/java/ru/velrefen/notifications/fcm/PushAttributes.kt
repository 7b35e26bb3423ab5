package ru.velrefen.notifications.fcm

/**
 * Attributes of the push data payload.
 */
object PushAttributes {

    /**
     * Value of the "type" key; the names are the server's strings.
     */
    enum class Type {
        TICKET,
        TICKET_MESSAGE,
        NEWS,
        NEWS_COMMENT,
        BILL,
        BILLS,
        PERSONAL_ACCOUNT_UTILITIES,
        PERSONAL_ACCOUNT_REPAIRS,
        METERS_CONFIGURATION_ITEM,
        METER_VALUE_FIRST_DATE,
        NEW_DOCUMENT,
        UNDEFINED
    }
}
