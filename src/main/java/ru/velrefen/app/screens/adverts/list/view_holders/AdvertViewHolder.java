/*
 * Binds one Advert into a card row of a RecyclerView: shading by position, a stroke for pinned
 * items, the date, the category, an optional image and the comment count. The title is first set
 * into a TextView only to measure where it gets ellipsized; after layout, a posted step cuts the
 * title at a whole word and loads the result as HTML into a WebView. Touch on the WebView and
 * clicks on the row both go to the listener passed to bind. Each branch sets both states of a view
 * because holders are reused for other adverts.
 */
package ru.velrefen.app.screens.adverts.list.view_holders;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.android.material.card.MaterialCardView;

import ru.velrefen.App;
import ru.velrefen.R;
import ru.velrefen.domain.models.Advert;
import ru.velrefen.domain.models.AdvertCategory;
import ru.velrefen.modern.helpers.DatesHelper;
import ru.velrefen.utils.ExtensionsKt;

public class AdvertViewHolder extends RecyclerView.ViewHolder {

    private final TextView dateTextView;
    private final WebView titleWebView;
    private final TextView titleTextView;
    private final TextView categoryTextView;
    private final ImageView imageView;
    private final View commentContainerView;
    private final TextView commentsCountTextView;
    private final MaterialCardView rootCard;
    /**
     * This is built once per holder; a corner radius of 0 leaves RoundedCorners out of the chain.
     */
    private final MultiTransformation multiTransformation;
    private AdvertsAdapter.OnAdvertClickListener onAdvertClickListener;

    AdvertViewHolder(LayoutInflater inflater, ViewGroup container) {
        super(createView(inflater, container));

        dateTextView = itemView.findViewById(R.id.advert_date);
        titleWebView = itemView.findViewById(R.id.advert_title);
        titleTextView = itemView.findViewById(R.id.text_advert_title);
        categoryTextView = itemView.findViewById(R.id.advert_category);
        imageView = itemView.findViewById(R.id.advert_image);
        commentContainerView = itemView.findViewById(R.id.comment_container);
        commentsCountTextView = itemView.findViewById(R.id.comments_count);
        rootCard = itemView.findViewById(R.id.root_card);

        int cornerRadius = App.getContext().getResources().getDimensionPixelSize(R.dimen.radius_6);
        if (cornerRadius == 0) {
            multiTransformation = new MultiTransformation<>(new FitCenter(), new CenterCrop());
        } else {
            multiTransformation = new MultiTransformation<>(new FitCenter(), new CenterCrop(), new RoundedCorners(cornerRadius));
        }
    }

    public void bind(Advert advert, int position, AdvertsAdapter.OnAdvertClickListener onAdvertClickListener) {
        // Odd positions get the shaded colour and even ones the basic colour, so position 3 is
        // shaded and 4 is not.
        if (position % 2 == 1) {
            rootCard.setCardBackgroundColor(ContextCompat.getColor(App.getContext(), R.color.on_bkg_shading_forced));
        } else {
            rootCard.setCardBackgroundColor(ContextCompat.getColor(App.getContext(), R.color.bkg_main_basic));
        }
        if (advert.getPinned()) {
            // A pinned advert gets a stroke; the zero width in the other branch clears a stroke
            // left from an earlier binding of this holder.
            rootCard.setStrokeWidth(ExtensionsKt.getPx(2));
        } else {
            rootCard.setStrokeWidth(ExtensionsKt.getPx(0));
        }

        // The parsed date object is used when present; otherwise the raw string goes through
        // DatesHelper.initDates.
        dateTextView.setText(advert.getPostDateObject() != null ? DatesHelper.getFormattedDate(advert.getPostDateObject()) : DatesHelper.getFormattedDate(DatesHelper.initDates(advert.getPostDate())));
        // Visibility depends on the raw string only, so a null string hides the date even when a
        // date object exists.
        dateTextView.setVisibility(advert.getPostDate() == null ? View.GONE : View.VISIBLE);
        titleTextView.setText(Html.fromHtml(advert.getTitle()));
        // This is posted so it runs after the TextView has been laid out; getLayout is needed for
        // the ellipsis offsets.
        titleTextView.post(() -> addedEllipsizeToBigTitle(advert));
        // Returning false lets the WebView still handle the touch; a finger lifting off counts as
        // a click on the advert.
        titleWebView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                onAdvertClickListener.onAdvertClicked(advert);
            }
            return false;
        });
        AdvertCategory category = advert.getCategory();
        if (category != null) {
            categoryTextView.setText(category.getName());
            categoryTextView.setVisibility(View.VISIBLE);
        } else {
            categoryTextView.setVisibility(View.GONE);
        }
        String imagePath = advert.getFirstImageHref();
        if (!TextUtils.isEmpty(imagePath)) {
            imageView.setVisibility(View.VISIBLE);
            Glide.with(App.getContext())
                    .load(imagePath)
                    .transform(multiTransformation)
                    .into(imageView);
            imageView.setBackgroundColor(ContextCompat.getColor(
                    imageView.getContext(),
                    R.color.color_white
            ));
        } else {
            imageView.setVisibility(View.GONE);
        }
        itemView.setOnClickListener(v -> onAdvertClickListener.onAdvertClicked(advert));
        // The comment block shows when comments are enabled or when some already exist.
        boolean stackInvocationImageContainerVisible =
                advert.isCommentsAvailable() || advert.getCommentsCount() > 0;
        commentContainerView.setVisibility(stackInvocationImageContainerVisible ? View.VISIBLE : View.GONE);
        if (stackInvocationImageContainerVisible) {
            commentsCountTextView.setText(String.valueOf(advert.getCommentsCount()));
        }
    }

    private void initTitleWebView(String title) {
        // The title is loaded as HTML with no base URL; the transparent background lets the card
        // colour show through.
        titleWebView.loadDataWithBaseURL(null, title, "text/html", "utf-8", null);
        titleWebView.setBackgroundColor(0x00000000);
        titleWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        titleWebView.setVerticalScrollBarEnabled(false);
        titleWebView.setHorizontalScrollBarEnabled(false);

    }

    // Cuts the title at the last whole word before the ellipsis of the second line and shows it in the web view
    private void addedEllipsizeToBigTitle(Advert advert) {
        // getEllipsisStart(1) is an offset inside the second line, and it is 0 when that line is
        // not ellipsized; the full title is used then.
        int ellipsisStart = titleTextView.getLayout().getEllipsisStart(1);
        if (ellipsisStart == 0) {
            initTitleWebView(advert.getTitle());
        } else {
            // Adding the first line's end offset turns it into an offset in the whole text; a
            // first line ending at 30 with the ellipsis at 12 gives 42.
            int ellipsisEnd = ellipsisStart + titleTextView.getLayout().getLineEnd(0);
            String lastLine = getTitleSubstring(0, ellipsisEnd);
            // lastLine holds all text up to the cut, so the last space marks where the final word
            // starts; with no space the index is -1 and the word starts at 0.
            int indexOfLastSpace = lastLine.lastIndexOf(" ");
            String textWithEllipsis = getTitleSubstring(indexOfLastSpace + 1, ellipsisEnd);

            // An empty fragment means the cut fell right after a space; for "abc def" cut at 4,
            // going back to 3 gives the fragment "abc".
            if (textWithEllipsis.length() == 0) {
                int shortenedEnd = ellipsisEnd - 1;
                lastLine = getTitleSubstring(0, shortenedEnd);
                indexOfLastSpace = lastLine.lastIndexOf(" ");
                textWithEllipsis = getTitleSubstring(indexOfLastSpace + 1, shortenedEnd);
            }

            if (textWithEllipsis.length() == 1) {
                // A one-character fragment takes one more character when the cut is not at the end
                // of the text, and gets a leading space.
                int plusIndex = ellipsisEnd != titleTextView.getText().toString().length() ? ellipsisEnd + 1 : ellipsisEnd;
                String newAdd = getTitleSubstring(indexOfLastSpace + 1, plusIndex);
                textWithEllipsis = " " + newAdd;
            }

            initTitleWebView(advert.correctTitle(textWithEllipsis));
        }
    }

    private String getTitleSubstring(int startSubstringIndex, int endSubstringIndex) {
        // The offsets refer to the text as rendered by Html.fromHtml, not to the raw title;
        // substring throws if they go past its length.
        return titleTextView.getText().toString().substring(startSubstringIndex, endSubstringIndex);
    }

    public static View createView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return inflater.inflate(R.layout.item_advert, container, false);
    }
}
