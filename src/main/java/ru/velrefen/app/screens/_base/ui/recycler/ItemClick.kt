/*
 * Callback that receives the item of a tapped row, typed as T.
 */
package ru.velrefen.app.screens._base.ui.recycler

interface ItemClick<T> {
    fun onItemClick(item: T)
}
