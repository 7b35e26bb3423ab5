package ru.velrefen.app.screens._base.ui.recycler

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import ru.velrefen.R

/**
 * Last row of a [BaseAdapter] while the next data loads.
 */
class LoadingViewHolder(itemView: View) : BaseViewHolder<Any?>(itemView) {

    fun bind() {}

    override fun bind(item: Any?) = bind()
}

/**
 * Last row of a [BaseAdapter] after a failed load: the error text and a retry button.
 */
class ErrorViewHolder(itemView: View, private val errorRetryClick: ErrorRetryClick?) : BaseViewHolder<String?>(itemView) {

    private val errorText: TextView = itemView.findViewById(R.id.error_text)
    private val retryButton: View = itemView.findViewById(R.id.error_retry)

    override fun bind(item: String?) {
        errorText.text = item ?: itemView.context.getString(R.string.server_error)
        retryButton.visibility = if (errorRetryClick == null) View.GONE else View.VISIBLE
        retryButton.setOnClickListener { errorRetryClick?.onRetryClick() }
    }
}

/**
 * Row of a [BaseAdapter] that has nothing to show.
 */
class EmptyViewHolder(itemView: View) : BaseViewHolder<EmptyItem>(itemView) {

    private val text: TextView = itemView.findViewById(R.id.no_data_text)
    private val icon: ImageView = itemView.findViewById(R.id.no_data_icon)

    override fun bind(item: EmptyItem) {
        text.text = item.text ?: itemView.context.getString(R.string.no_data)
        if (item.icon != null) {
            icon.setImageResource(item.icon)
            icon.visibility = View.VISIBLE
        } else {
            icon.visibility = View.GONE
        }
    }
}
