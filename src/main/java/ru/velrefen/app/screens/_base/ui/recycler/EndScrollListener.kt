/*
 * Calls loadMore when a scroll brings the last visible position within visibleThreshold rows of
 * the layout manager's item count. The last visible position is read according to the layout
 * manager's type, and for staggered grids it is the largest across spans. A loading flag and
 * previousTotalItemCount act as a latch: firing sets the flag, and the next onScrolled call whose
 * item count is not below the recorded count clears it again.
 */
package ru.velrefen.app.screens._base.ui.recycler

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class EndScrollListener(private val layoutManager: RecyclerView.LayoutManager, private val loadMore: Runnable) : RecyclerView.OnScrollListener() {

    private var previousTotalItemCount = 0
    private var loading = true
    /**
     * With 20 items, a last visible position of 15 gives 20 > 20, which does not fire; a position
     * of 16 gives 21 > 20, which does.
     */
    private val visibleThreshold = 5

    /**
     * Returns the largest position, and returns 0 for an empty array.
     */
    private fun getLastVisibleItem(lastVisibleItemPosition: IntArray): Int {
        var maxSize = 0
        for (i in lastVisibleItemPosition.indices) {
            if (i == 0) {
                maxSize = lastVisibleItemPosition[i]
            } else if (lastVisibleItemPosition[i] > maxSize) {
                maxSize = lastVisibleItemPosition[i]
            }
        }
        return maxSize
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val totalItemCount: Int = layoutManager.itemCount

        val lastVisibleItem: Int = when (layoutManager) {
            is StaggeredGridLayoutManager -> {
                // Passing null lets the layout manager allocate the array, with one entry per
                // span.
                val lastVisibleItemPositions: IntArray = layoutManager.findLastVisibleItemPositions(null)
                getLastVisibleItem(lastVisibleItemPositions)
            }
            is GridLayoutManager -> {
                layoutManager.findLastVisibleItemPosition()
            }
            is LinearLayoutManager -> {
                layoutManager.findLastVisibleItemPosition()
            }
            else -> {
                // With any other layout manager this is 0, so loading fires only while there are
                // fewer than 5 items.
                0
            }
        }

        // A shrinking count, such as after the list is cleared, lowers the baseline so that the
        // check below can reset the flag.
        if (totalItemCount < previousTotalItemCount) {
            previousTotalItemCount = totalItemCount
        }

        if (loading && totalItemCount >= previousTotalItemCount) {
            loading = false
            previousTotalItemCount = totalItemCount
        }

        if (!loading && (lastVisibleItem + visibleThreshold) > totalItemCount) {
            onLoadMore()
            loading = true
        }
    }

    private fun onLoadMore() {
        loadMore.run()
    }

}
