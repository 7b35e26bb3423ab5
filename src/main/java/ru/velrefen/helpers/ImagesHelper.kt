/*
 * Tints drawables, image views and menu items with SRC_IN color filters, and loads service icons
 * with Glide, falling back to a default service drawable. Color arguments are color resource ids
 * resolved through ContextCompat, mostly against the application context.
 */
package ru.velrefen.helpers

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.view.MenuItem
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.FitCenter

import kotlin.jvm.JvmStatic

import ru.velrefen.App
import ru.velrefen.R

object ImagesHelper {

    @JvmStatic
    fun createColoredDrawable(context: Context?, drawableResourceId: Int, colorId: Int): Drawable {
        // The assertions throw on a null context or a drawable id that does not resolve.
        val icon = ContextCompat.getDrawable(context!!, drawableResourceId)!!
        // Mutate the icon because it's possible to modify source and this routine will be executed
        // many times
        val mutatedIcon = icon.mutate()
        return fill(context, mutatedIcon, colorId)
    }

    @JvmStatic
    fun fill(context: Context?, drawable: Drawable, colorId: Int): Drawable {
        // SRC_IN keeps the drawable's alpha shape and paints every visible pixel in the given
        // color.
        drawable.setColorFilter(
                ContextCompat.getColor(context!!, colorId),
                PorterDuff.Mode.SRC_IN
        )
        return drawable
    }

    @JvmStatic
    fun showServiceIcon(imageView: ImageView, imagePath: String?, needToSetColorFilter: Boolean = true) {
        // Uses the emphasis category color as the default tint.
        showServiceIcon(imageView, imagePath, R.color.on_bkg_emphasis_category, needToSetColorFilter)
    }

    @JvmStatic
    fun showServiceIcon(imageView: ImageView, imagePath: String?, colorId: Int, needToSetColorFilter: Boolean = true) {
        // One default drawable serves as the placeholder while loading, the fallback for a null
        // path and the image shown on failure.
        val defaultServiceDrawable = ContextCompat.getDrawable(imageView.context, R.drawable.ic_default_service)
        // The request is built with the application context, so it does not follow the hosting
        // activity's lifecycle.
        Glide.with(App.getContext()).load(imagePath)
                .fallback(defaultServiceDrawable)
                .placeholder(defaultServiceDrawable)
                .error(defaultServiceDrawable)
                .transform(FitCenter(), CenterInside())
                .into(imageView)

        // Clearing first means a reused view loses an earlier tint when needToSetColorFilter is
        // false.
        imageView.clearColorFilter()
        if (needToSetColorFilter) {
            imageView.setColorFilter(ContextCompat.getColor(App.getContext(), colorId), PorterDuff.Mode.SRC_IN)
        }
    }

    @JvmStatic
    fun tintImageView(imageView: ImageView, colorId: Int) {
        imageView.clearColorFilter()
        imageView.setColorFilter(ContextCompat.getColor(App.getContext(), colorId), PorterDuff.Mode.SRC_IN)
    }

    @JvmStatic
    fun tintMenuItem(menuItem: MenuItem?, colorId: Int) {
        // A null item or an item without an icon is silently ignored.
        if (menuItem != null && menuItem.icon != null) {
            menuItem.icon?.setColorFilter(ContextCompat.getColor(App.getContext(), colorId), PorterDuff.Mode.SRC_IN)
        }
    }
}
