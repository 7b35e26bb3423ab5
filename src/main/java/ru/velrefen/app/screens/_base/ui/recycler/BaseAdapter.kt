/*
 * Adapts a list of items for RecyclerView and adds one trailing state row (loader, error or empty)
 * whenever the state is not DATA. state alone decides getItemCount, getItemViewType and getItem,
 * and every public call changes state and then sends the matching notify call. Subclasses supply
 * the item view holders and a DiffUtil callback, which is applied when a non-empty list arrives.
 * The transitions are guarded: error and empty act only from LOADING, and loading acts only from
 * ERROR or DATA.
 */
package ru.velrefen.app.screens._base.ui.recycler

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import ru.velrefen.R

/**
 * The three layout resources and the error and no-data texts feed the state rows. items is cleared
 * and refilled in place.
 */
abstract class BaseAdapter<VH : BaseViewHolder<*>, T>(
    protected var items: MutableList<T> = arrayListOf(),
    protected val itemClick: ItemClick<T>? = null,
    private val errorRetryClick: ErrorRetryClick? = null,
    private var errorString: String? = null,
    private var noDataString: String? = null,
    private var noDataIcon: Int? = null,
    private val viewAdapterLoaderRes: Int = R.layout.view_adapter_loader,
    private val viewAdapterErrorRes: Int = R.layout.view_adapter_error,
    private val viewAdapterNoData: Int = R.layout.view_adapter_no_data
) : RecyclerView.Adapter<BaseViewHolder<*>>() {

    abstract fun getItemViewHolder(parent: ViewGroup, viewType: Int): VH
    abstract fun getDiffUtils(oldItems: List<T>, newItems: List<T>): DiffUtilCallback<T>

    /**
     * Starting in LOADING means a fresh adapter with no items reports a count of 1, which is the
     * loader row.
     */
    var state: State = State.LOADING

    fun error(errorString: String) {
        this.errorString = errorString
        showError()
    }

    fun empty() {
        showEmpty()
    }

    fun loading() {
        showLoading()
    }

    fun refresh() {
        showRefresh()
    }

    fun show(items: List<T>?) {
        showData(items)
    }

    /**
     * Compares against the current items, so call it before show replaces them. With 20 shown and
     * 40 incoming it returns true; with 20 incoming it returns false; with an empty list it
     * returns true.
     */
    fun isNeedEnableLoadMore(items: List<T>): Boolean {
        return this.items.size < items.size || items.isEmpty()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*> {
        val inflater = LayoutInflater.from(parent.context)
        // State rows use the State values as view types, so the subclass's view types must not
        // equal those values.
        return when {
            viewType == State.LOADING.value -> LoadingViewHolder(inflater.inflate(viewAdapterLoaderRes, parent, false))
            viewType == State.ERROR.value -> ErrorViewHolder(inflater.inflate(viewAdapterErrorRes, parent, false), errorRetryClick)
            viewType == State.EMPTY.value -> EmptyViewHolder(inflater.inflate(viewAdapterNoData, parent, false))
            else -> getItemViewHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder<*>, position: Int) {
        // Each state holder gets its payload from getItem: the error string (possibly null), an
        // EmptyItem, or nothing for the loader.
        val type: Int = getItemViewType(position)
        if (type == State.ERROR.value) {
            (holder as ErrorViewHolder).bind(getItem(position) as String?)
        } else if (type == State.EMPTY.value) {
            (holder as EmptyViewHolder).bind(getItem(position) as EmptyItem)
        } else if (type == State.LOADING.value) {
            (holder as LoadingViewHolder).bind()
        } else {
            @Suppress("UNCHECKED_CAST")
            (holder as BaseViewHolder<T>).bind(getItem(position) as T)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Only the last position can be a state row. For example, with 3 items in LOADING the
        // count is 4, position 3 returns LOADING.value and positions 0 to 2 return DATA.
        return if (position == itemCount - 1 && state != State.DATA) {
            state.value
        } else {
            State.DATA.value
        }
    }

    override fun getItemCount(): Int {
        return if (state == State.DATA) items.size else items.size + 1
    }

    private fun showError() {
        // From DATA or EMPTY nothing changes visibly, although error() has already stored the new
        // text.
        if (state == State.LOADING) {
            state = State.ERROR
            notifyItemChanged(itemCount - 1)
        }
    }

    private fun showEmpty() {
        if (state == State.LOADING) {
            state = State.EMPTY
            notifyItemChanged(itemCount - 1)
        }
    }

    private fun showLoading() {
        // From ERROR the existing trailing row changes to the loader. From DATA there was no
        // trailing row, so one is inserted at the new last position, which is items.size.
        if (state == State.ERROR) {
            state = State.LOADING
            notifyItemChanged(itemCount - 1)
        } else if (state == State.DATA) {
            state = State.LOADING
            notifyItemInserted(itemCount - 1)
        }
    }

    private fun showRefresh() {
        // Leaves a single loader row and rebinds everything.
        items.clear()
        state = State.LOADING
        notifyDataSetChanged()
    }

    private fun showData(items: List<T>?) {
        // Removes every item row. showError then turns the remaining loader row into the error
        // row, but only if the state is LOADING.
        if (items == null) {
            val size = this.items.size
            this.items.clear()
            notifyItemRangeRemoved(0, size)
            showError()
        } else if (items.isEmpty()) {
            if (this.items.isEmpty()) {
                showEmpty()
            } else {
                // Counted before the clear: in LOADING or ERROR the state row comes on top of the items.
                val size = itemCount
                this.items.clear()
                // With 3 items in LOADING, size is 4 and rows 1 to 3 are removed; in DATA, size is
                // 3 and rows 1 and 2 go. Either way one row is left at 0, which becomes the empty
                // row.
                notifyItemRangeRemoved(1, size - 1)
                state = State.EMPTY
                notifyItemChanged(0)
            }
        } else {
            if (state != State.DATA) {
                // The state row is removed first so that the diff positions match the items alone.
                notifyItemRemoved(itemCount - 1)
            }
            state = State.DATA

            // The callback is given the live list, so the diff is computed here before that list
            // is cleared. Dispatching after the refill reports the new contents.
            val diffUtils = getDiffUtils(this.items, items)
            val result = DiffUtil.calculateDiff(diffUtils)
            this.items.clear()
            this.items.addAll(items)
            result.dispatchUpdatesTo(this)
        }
    }

    // The last position holds the state item (empty/error/loading) unless data is shown
    protected fun getItem(position: Int): Any? {
        // In DATA every position maps straight to items.
        return if (state == State.DATA) {
            items[position]
        } else if (itemCount - 1 == position) {
            when (state) {
                State.EMPTY -> EmptyItem(noDataString, noDataIcon)
                State.ERROR -> errorString
                else -> null
            }
        } else {
            items[position]
        }
    }
}
