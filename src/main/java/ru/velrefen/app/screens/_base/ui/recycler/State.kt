package ru.velrefen.app.screens._base.ui.recycler

/**
 * State of a [BaseAdapter]. The values are its view types, so they stay apart from the view types
 * of subclasses' own rows.
 */
enum class State(val value: Int) {
    LOADING(-101),
    ERROR(-102),
    EMPTY(-103),
    DATA(-100)
}
