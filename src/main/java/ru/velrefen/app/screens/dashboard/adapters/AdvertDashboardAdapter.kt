/*
 * Binds dashboard advert cards in a list. Each card has a border that marks pinned adverts, an
 * optional image loaded with Glide, and an HTML title shown in a WebView. createBinding runs once
 * per view: it saves the image's default background and installs a root click listener. bind runs
 * on every reuse and resets the border, image and title for the new item. Root clicks reach
 * itemClicked only when binding.root.tag holds an Advert, and no line in this class sets that tag.
 * Touches that end on the title call itemClicked directly.
 */
package ru.velrefen.app.screens.dashboard.adapters

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.app.screens._base.ui.BaseListAdapter
import ru.velrefen.databinding.ItemDashboardAdvertBinding
import ru.velrefen.domain.models.Advert

class AdvertDashboardAdapter(private val itemClicked: (item: Advert) -> Unit) :
    BaseListAdapter<Advert, ItemDashboardAdvertBinding>(
        DiffCallback()
    ) {

    /**
     * Built once per adapter. The radius dimension is read in pixels, and a zero radius leaves out
     * RoundedCorners, so only fit and crop apply.
     */
    private val multiTransformation: MultiTransformation<Bitmap> = run {
        val corners = App.getContext().resources.getDimensionPixelSize(R.dimen.radius_6)
        if (corners == 0) {
            MultiTransformation(FitCenter(), CenterCrop())
        } else {
            MultiTransformation(FitCenter(), CenterCrop(), RoundedCorners(corners))
        }
    }

    class DiffCallback : DiffUtil.ItemCallback<Advert>() {
        /**
         * Identity is the id, and contents use equals. The same id with changed fields rebinds the
         * existing row instead of animating a new one.
         */
        override fun areItemsTheSame(oldItem: Advert, newItem: Advert) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: Advert, newItem: Advert) = oldItem == newItem
    }

    override fun createBinding(parent: ViewGroup): ItemDashboardAdvertBinding {
        // The image's layout background is stored in its tag as a ConstantState. bind can then
        // rebuild it for items without an image after a reused view was painted white.
        return ItemDashboardAdvertBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        ).also { binding ->
            binding.advertImage.tag = binding.advertImage.background?.constantState
            // Set once per view, not in bind, so the listener reads the current item from the tag
            // rather than capturing one.
            binding.root.setOnClickListener {
                (binding.root.tag as? Advert)?.let(itemClicked)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility", "SetJavaScriptEnabled")
    override fun bind(binding: ItemDashboardAdvertBinding, item: Advert) {
        super.bind(binding, item)

        binding.rootCard.apply {
            // Pinned cards get a 2 px stroke in the header colour. All other cards get width 0,
            // which also resets a reused card that was pinned.
            if (item.pinned) {
                strokeColor = ContextCompat.getColor(context, R.color.bkg_main_header)
                strokeWidth = 2
            } else {
                strokeColor = ContextCompat.getColor(context, R.color.bkg_main_placeholder_forced)
                strokeWidth = 0
            }
        }

        // With an image link, the card loads it and sets a white background. Without one, it
        // clears any pending or shown Glide image and restores the saved default, so a reused row
        // never shows the previous advert's picture.
        item.firstImageHref?.let {
            Glide.with(binding.root.context)
                .load(it)
                .transform(multiTransformation)
                .into(binding.advertImage)

            binding.advertImage.setBackgroundColor(
                ContextCompat.getColor(
                    binding.advertImage.context,
                    R.color.color_white
                )
            )
        } ?: run {
            Glide.with(binding.root.context).clear(binding.advertImage)
            binding.advertImage.background =
                (binding.advertImage.tag as? Drawable.ConstantState)?.newDrawable()
        }

        binding.advertTitle.webChromeClient = WebChromeClient()

        // The title is inline HTML with no base URL, so it can only resolve links that are
        // absolute.
        binding.advertTitle.loadDataWithBaseURL(
            null,
            item.titleWithImageBackground,
            "text/html",
            "utf-8",
            null
        )
        // The transparent background and software layer let the card show through behind the
        // WebView. Scrollbars are hidden because the title is not meant to scroll.
        binding.advertTitle.setBackgroundColor(Color.TRANSPARENT)
        binding.advertTitle.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        binding.advertTitle.isVerticalScrollBarEnabled = false
        binding.advertTitle.isHorizontalScrollBarEnabled = false
        // Returning false keeps the WebView handling the touch too. Any gesture ending in
        // ACTION_UP, including a drag, calls itemClicked.
        binding.advertTitle.setOnTouchListener { _, event: MotionEvent ->
            if (event.action == MotionEvent.ACTION_UP) {
                itemClicked(item)
            }

            false
        }
    }
}
