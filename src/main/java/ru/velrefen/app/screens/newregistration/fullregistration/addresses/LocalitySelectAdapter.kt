/*
 * Shows locality names, one LocalitySelectorViewHolder per row, and passes row taps to the
 * listener supplied by the activity.
 */
package ru.velrefen.app.screens.newregistration.fullregistration.addresses

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.velrefen.app.screens._base.ui.MainAdapter

class LocalitySelectAdapter(
    inflater: LayoutInflater,
    val type: FieldTypes,
    private val onLocalityClickedListener: LocalitySelectorViewHolder.OnLocalityClickedListener
) : MainAdapter(inflater) {

    //region inheritance
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LocalitySelectorViewHolder(inflater, parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Items are cast to String. The activity only sets names mapped from cities or streets.
        val locality = items[position] as String
        (holder as LocalitySelectorViewHolder).bind(locality, onLocalityClickedListener)
    }

    override fun getItemViewType(position: Int): Int {
        // Every row reports the same view type, the ordinal of the adapter's field type.
        // onCreateViewHolder ignores it and always builds the same holder.
        return type.ordinal
    }
    //endregion

    //region inner classes
    enum class FieldTypes {
        CITY, ADDRESS
    }
    //endregion
}
