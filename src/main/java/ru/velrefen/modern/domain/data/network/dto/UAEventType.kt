/*
 * Kinds of user action that a UserActionEvent wraps and parcels by name.
 */
package ru.velrefen.modern.domain.data.network.dto

enum class UAEventType {
    AUTHORIZATION,
    REGISTRATION,
    RESET_PHONE,
    RESET_PASSWORD,
    UNKNOWN // Значение по умолчанию
}
