/*
 * Binds a root service category tile whose look depends on whether it is the selected one. The
 * selected state changes the icon tint, the name color and the plate background together. Taps go
 * to an optional listener with the bound service.
 */
package ru.velrefen.app.screens.services.list.view_holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder
import ru.velrefen.domain.models.Service
import ru.velrefen.helpers.ImagesHelper

class RootCategoryViewHolder(
    inflater: LayoutInflater,
    parent: ViewGroup
) : SelfInflatingViewHolder(R.layout.item_root_service, inflater, parent) {
    private val name: AppCompatTextView = itemView.findViewById(R.id.service_name)
    private val icon: ImageView = itemView.findViewById(R.id.field_icon)
    private val servicesPlate: View = itemView.findViewById(R.id.service_plate_parent)

    fun bind(
        service: Service,
        isSelected: Boolean,
        onServiceClickListener: OnServiceClickListener?
    ) {
        // The icon tint and the text color use different resources when selected
        // (on_bkg_main_on_photo and on_bkg_main_basic) but share on_bkg_additional_basic when
        // unselected.
        val color: Int =
            if (isSelected) R.color.on_bkg_main_on_photo else R.color.on_bkg_additional_basic
        ImagesHelper.showServiceIcon(icon, service.iconUrlBase, color)
        name.text = service.name
        name.setTextColor(
            ContextCompat.getColor(
                App.getContext(),
                if (isSelected) R.color.on_bkg_main_basic else R.color.on_bkg_additional_basic
            )
        )
        itemView.setOnClickListener { onServiceClickListener?.onServiceClicked(service) }
        // Both background drawables are set explicitly, so a recycled tile that was selected loses
        // its selected plate.
        servicesPlate.setBackgroundResource(
            if (isSelected) R.drawable.root_service_selected_background else R.drawable.root_service_background
        )
    }

    interface OnServiceClickListener {
        fun onServiceClicked(category: Service)
    }
}
