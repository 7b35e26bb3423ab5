/*
 * Each bind writes the name into the row and sets a new click listener, so a row reused for
 * another position reports only the name it shows now.
 */
package ru.velrefen.app.screens.newregistration.fullregistration.addresses

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ru.velrefen.R

/**
 * One city or street of the chooser's list; a tap reports its name.
 */
class LocalitySelectorViewHolder(inflater: LayoutInflater, parent: ViewGroup) :
    RecyclerView.ViewHolder(inflater.inflate(R.layout.item_locality, parent, false)) {

    private val name: TextView = itemView.findViewById(R.id.locality_name)

    fun bind(locality: String, listener: OnLocalityClickedListener) {
        name.text = locality
        // The lambda captures the locality passed to this call, not a stored value.
        itemView.setOnClickListener { listener.onLocalityClicked(locality) }
    }

    interface OnLocalityClickedListener {
        fun onLocalityClicked(selectedLocality: String)
    }
}
