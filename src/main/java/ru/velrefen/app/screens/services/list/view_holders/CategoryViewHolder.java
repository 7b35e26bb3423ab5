/*
 * Renders one service or category card. When the item has a file URL, Glide loads that image with
 * fit, crop and optional rounded corners. Otherwise an icon is drawn over a tinted plate. Name,
 * minimum price and parent-category label follow, the last two gated by LocalRepository flags. A
 * click passes the bound Service to the listener.
 */
package ru.velrefen.app.screens.services.list.view_holders;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import ru.velrefen.App;
import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.data.LocalRepository;
import ru.velrefen.domain.models.Service;
import ru.velrefen.helpers.ImagesHelper;
import ru.velrefen.helpers.StringsHelper;

public class CategoryViewHolder extends SelfInflatingViewHolder {

    private final AppCompatTextView nameView;
    private final AppCompatTextView categoryView;
    private final AppCompatImageView iconView;
    private final AppCompatTextView priceView;
    private final View backgroundView;
    private final View serviceImageContainer;
    private final AppCompatImageView serviceImage;
    /**
     * Built once per holder and reused by every bind, so the dimension lookup does not repeat per
     * item.
     */
    private final MultiTransformation multiTransformation;

    CategoryViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(R.layout.item_category, inflater, parent);
        nameView = itemView.findViewById(R.id.service_name);
        categoryView = itemView.findViewById(R.id.service_category);
        iconView = itemView.findViewById(R.id.service_icon);
        priceView = itemView.findViewById(R.id.service_price);
        backgroundView = itemView.findViewById(R.id.service_plate_background);
        serviceImageContainer = itemView.findViewById(R.id.service_image_container);
        serviceImage = itemView.findViewById(R.id.service_image);
        int radius = App.getContext().getResources().getDimensionPixelSize(R.dimen.radius_6);
        // When the radius dimension resolves to 0, the rounding step is left out and only fit then
        // crop are applied.
        if (radius == 0) {
            multiTransformation = new MultiTransformation<>(
                    new FitCenter(),
                    new CenterCrop()
            );
        } else {
            multiTransformation = new MultiTransformation<>(
                    new FitCenter(),
                    new CenterCrop(),
                    new RoundedCorners(radius)
            );
        }
    }

    public void bind(Service category, OnServiceClickListener listener) {
        Context context = App.getContext();
        String iconUrl = category.getFileUrl();
        // TextUtils.isEmpty treats both null and an empty URL as no image, so the container is
        // hidden and the icon branch runs.
        serviceImageContainer.setVisibility(TextUtils.isEmpty(iconUrl) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(iconUrl)) {
            Glide.with(context)
                    .load(iconUrl)
                    .transform(multiTransformation)
                    .into(serviceImage);
            // Holders are recycled, so a tint set by an earlier icon-branch bind is cleared here.
            backgroundView.getBackground().clearColorFilter();
            categoryView.setTextColor(ContextCompat.getColor(context, R.color.on_bkg_additional_basic));
        } else {
            ImagesHelper.showServiceIcon(iconView, category.getIconUrlBase(), R.color.on_bkg_main_basic, false);
            backgroundView.getBackground().setColorFilter(ContextCompat.getColor(context,
                    R.color.bkg_emphasis_card_basic), PorterDuff.Mode.SRC_ATOP);
            categoryView.setTextColor(ContextCompat.getColor(context, R.color.on_bkg_main_basic));
        }
        nameView.setText(category.getName());
        // With prices switched off, INVISIBLE keeps the price space in the layout. With them on, a
        // minimum price of 0 or less uses GONE. The text is set even then.
        if( !LocalRepository.getInstance().isShowPriceService()){
            priceView.setVisibility(View.INVISIBLE);
        }else {
            priceView.setVisibility(category.getMinPriceInCategory() > 0 ? View.VISIBLE : View.GONE);
            priceView.setText(context.getString(R.string.service_min_price_label, StringsHelper.getFormattedPrice(category.getMinPriceInCategory(), "0.##", true)));
        }
        // The parent label shows only when the flag is on and the item has a parent.
        if(!LocalRepository.getInstance().isShowServiceSmallCategory()){
            categoryView.setVisibility(View.GONE);
        }else {
            categoryView.setVisibility(category.getParent() != null ? View.VISIBLE : View.GONE);
        }

        // Without a parent the text is not reset, but the view is GONE in both branches above, so
        // stale text from a recycled bind stays hidden.
        if (category.getParent() != null) {
            categoryView.setText(category.getParent().getName());
        }
        // A new click listener is set on each bind; a null listener makes clicks do nothing.
        itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onServiceClicked(category);
            }
        });
    }

    public interface OnServiceClickListener {
        void onServiceClicked(Service service);
    }
}
