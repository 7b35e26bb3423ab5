package ru.velrefen.app.screens._base.ui.recycler

import androidx.recyclerview.widget.DiffUtil

/**
 * DiffUtil callback over two lists; subclasses compare the items at given positions.
 */
abstract class DiffUtilCallback<T>(protected val oldItems: List<T>, protected val newItems: List<T>) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldItems.size

    override fun getNewListSize(): Int = newItems.size
}
