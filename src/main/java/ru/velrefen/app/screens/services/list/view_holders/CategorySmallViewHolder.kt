/*
 * Shows one service as a compact tile in the services list, with its name, an optional image, an
 * optional minimum price and an optional parent-category label, and passes taps to a listener. The
 * two constructor flags are fixed for the holder and decide on every bind whether the price and
 * category labels may appear. bind resets each view from the given service, so a recycled tile
 * does not show the previous service's data.
 */
package ru.velrefen.app.screens.services.list.view_holders

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder
import ru.velrefen.domain.models.Service
import ru.velrefen.helpers.ImagesHelper
import ru.velrefen.helpers.StringsHelper

class CategorySmallViewHolder(
    private val showServicePrice: Boolean,
    private val showServiceCategory: Boolean,
    inflater: LayoutInflater,
    parent: ViewGroup
) : SelfInflatingViewHolder(R.layout.item_category_small, inflater, parent) {
    private val textServiceName: AppCompatTextView = itemView.findViewById(R.id.text_service_name)
    private val textServicePrice: AppCompatTextView = itemView.findViewById(R.id.text_service_price)
    private val textCategoryName: AppCompatTextView = itemView.findViewById(R.id.text_category_name)
    private val imageCategorySmallImage: AppCompatImageView =
        itemView.findViewById(R.id.image_category_small_image)
    private val serviceImageContainer: FrameLayout =
        itemView.findViewById(R.id.service_image_container)

    /**
     * Sets the name, then hands the image, price and category labels to the three init helpers.
     * The click listener is replaced on each bind, so it always reports the service that is bound
     * now.
     */
    fun bind(
        service: Service,
        onServiceClickListener: CategoryViewHolder.OnServiceClickListener
    ) {
        textServiceName.text = service.name
        initServiceImage(service)
        initServicePrice(service, showServicePrice)
        initCategoryName(service, showServiceCategory)
        itemView.setOnClickListener {
            onServiceClickListener.onServiceClicked(service)
        }
    }

    /**
     * A non-empty fileUrl loads the icon over a white image background. TextUtils.isEmpty also
     * treats null as empty, so the !! below cannot throw. Otherwise the image is cleared and the
     * container gets the accent color instead.
     */
    private fun initServiceImage(service: Service) {
        if (!TextUtils.isEmpty(service.fileUrl)) {
            ImagesHelper.showServiceIcon(imageCategorySmallImage, service.fileUrl!!, false)
            imageCategorySmallImage.setBackgroundColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.color_white
                )
            )
            serviceImageContainer.background.clearColorFilter()
        } else {
            // Clearing through Glide also cancels a load still pending for the previous service.
            Glide.with(App.getContext()).clear(imageCategorySmallImage)
            imageCategorySmallImage.background = null
            serviceImageContainer.setBackgroundColor(
                ContextCompat.getColor(
                    itemView.context,
                    R.color.on_bkg_accent
                )
            )
        }
    }

    private fun initServicePrice(service: Service, showServicePrice: Boolean) {
        if (!showServicePrice) {
            textServicePrice.visibility = View.INVISIBLE
        } else {
            // The label appears only for a positive minimum price; for example, 0.0 stays
            // INVISIBLE. The text is set in both cases, and INVISIBLE rather than GONE keeps the
            // tile's layout size the same.
            textServicePrice.visibility = if (service.getMinPriceInCategory() > 0.0) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
            textServicePrice.text = App.getContext().getString(
                R.string.service_min_price_label,
                StringsHelper.getFormattedPrice(service.getMinPriceInCategory(), "0.##", true)
            )
        }
    }

    private fun initCategoryName(service: Service, showServiceCategory: Boolean) {
        if (!showServiceCategory) {
            textCategoryName.visibility = View.INVISIBLE
        } else {
            textCategoryName.visibility = if (service.parent != null) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        }
        // The text changes only when a parent exists. With no parent, the label is INVISIBLE in
        // both branches above, so a name left over from a recycled row is never shown.
        if (service.parent != null) {
            textCategoryName.text = service.parent!!.name
        }
    }

    interface OnServiceClickListener {
        fun onServiceClicked(service: Service)
    }
}
