package ru.velrefen.app.screens.requests.details.info.view_holders;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.ui.viewholder.SelfInflatingViewHolder;
import ru.velrefen.domain.models.AttachedFile;

/**
 * One titled block of the request details: a title and its text, optionally with a picture.
 */
class RequestInfoFieldViewHolder extends SelfInflatingViewHolder {
    private final TextView titleView;
    private final TextView valueView;
    private final ImageView imageView;

    RequestInfoFieldViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(R.layout.item_request_info_field, inflater, parent);
        titleView = itemView.findViewById(R.id.field_title);
        valueView = itemView.findViewById(R.id.field_value);
        imageView = itemView.findViewById(R.id.field_image);
    }

    /**
     * Every call resets the picture and the click, so a recycled row keeps nothing of its last
     * item.
     */
    void bind(String title, String value) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        valueView.setText(value);
        valueView.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
        valueView.setOnClickListener(null);
        valueView.setClickable(false);
        imageView.setVisibility(View.GONE);
        imageView.setOnClickListener(null);
    }

    void setOnValueClickListener(View.OnClickListener listener) {
        valueView.setOnClickListener(listener);
    }

    /**
     * Shows the picture of a file field; a tap reports the file.
     */
    void showImage(AttachedFile image, View.OnClickListener listener) {
        imageView.setVisibility(View.VISIBLE);
        Uri uri = image.getUri();
        Glide.with(imageView)
                .load(TextUtils.isEmpty(uri.getPath()) ? image.getUrl() : uri)
                .centerCrop()
                .into(imageView);
        imageView.setOnClickListener(listener);
    }
}
