/*
 * Binds one Service to a subcategory row: its name, its parent's name, an image and a
 * minimum-price label, with row taps routed to the supplied click callback. When the service has a
 * non-blank file URL, Glide loads it into the large image and falls back to a default icon on
 * error; otherwise only the small image is shown.
 */
package ru.velrefen.app.screens.services.subcategory

import android.view.View

import com.bumptech.glide.Glide

import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.app.screens._base.ui.recycler.BaseViewHolder
import ru.velrefen.app.screens._base.ui.recycler.ItemClick
import ru.velrefen.databinding.ItemSubcategoryBinding
import ru.velrefen.domain.models.Service
import ru.velrefen.helpers.StringsHelper

class SubcategoryViewHolder(
    private val binding: ItemSubcategoryBinding,
    private val onCategoryClick: ItemClick<Service>
) : BaseViewHolder<Service>(binding.root) {

    override fun bind(item: Service) = with(binding) {
        textCategoryName.text = item.name
        // A service with no parent passes null here, which leaves the text empty.
        textParentCategoryName.text = item.parent?.name

        if (item.fileUrl.isNullOrBlank()) {
            imageCategory.visibility = View.GONE
            imageSmallCategory.visibility = View.VISIBLE
        } else {
            Glide.with(root)
                .load(item.fileUrl)
                .error(R.drawable.ic_default_service)
                .into(imageCategory)
            imageCategory.visibility = View.VISIBLE
            imageSmallCategory.visibility = View.GONE
        }

        textMinPrice.text = App.getContext().getString(
            R.string.service_min_price_label,
            StringsHelper.getFormattedPrice(item.minPriceInCategory, "0.##", true)
        )

        // The listener is reassigned on each bind, so a recycled row reports the item it currently
        // shows.
        itemView.setOnClickListener { onCategoryClick.onItemClick(item) }
    }
}
