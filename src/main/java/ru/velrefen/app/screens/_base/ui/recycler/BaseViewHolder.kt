package ru.velrefen.app.screens._base.ui.recycler

import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * Row of a [BaseAdapter]; the optional click handler is for subclasses that report their item.
 */
abstract class BaseViewHolder<T>(itemView: View, protected val itemClick: ItemClick<T>? = null) :
    RecyclerView.ViewHolder(itemView) {

    abstract fun bind(item: T)

    fun getString(@StringRes resId: Int, vararg formatArgs: Any?): String =
        itemView.context.getString(resId, *formatArgs)

    fun getColor(@ColorRes colorRes: Int): Int = ContextCompat.getColor(itemView.context, colorRes)
}
