package ru.velrefen.app.screens._base.ui.recycler

/**
 * Pressed "retry" on the error row of a [BaseAdapter].
 */
interface ErrorRetryClick {
    fun onRetryClick()
}
