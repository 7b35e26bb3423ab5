package ru.velrefen.utils

/**
 * Input masks that setMask can put on a text field.
 */
enum class Mask {
    PHONE
}
