package ru.velrefen.app.screens._base.ui

import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * ListAdapter whose rows are data-binding layouts. The bound item is kept as the row root's tag,
 * so click handlers made once per row read the item the row shows now.
 */
abstract class BaseListAdapter<T, B : ViewDataBinding>(diffCallback: DiffUtil.ItemCallback<T>) :
    ListAdapter<T, BaseListAdapter.BindingViewHolder<B>>(diffCallback) {

    class BindingViewHolder<B : ViewDataBinding>(val binding: B) : RecyclerView.ViewHolder(binding.root)

    abstract fun createBinding(parent: ViewGroup): B

    open fun bind(binding: B, item: T) {
        binding.root.tag = item
        binding.executePendingBindings()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<B> =
        BindingViewHolder(createBinding(parent))

    override fun onBindViewHolder(holder: BindingViewHolder<B>, position: Int) {
        bind(holder.binding, getItem(position))
    }
}
