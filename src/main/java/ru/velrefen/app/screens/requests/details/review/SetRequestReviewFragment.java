/*
 * Shows the rating form of one request and keeps its draft review in step with the widgets. The
 * fragment reads the request from its arguments, hands it to a controller it creates once per
 * fragment instance, and attaches itself as the controller's view. When showForm supplies the
 * draft, star and comment changes are written straight into it. Sending goes through the
 * controller, and closeWithSuccess shows a toast and goes back. The send button stays disabled
 * until the draft has a rating above zero.
 */
package ru.velrefen.app.screens.requests.details.review;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.PlaceholderFragment;
import ru.velrefen.databinding.FragmentSetRequestReviewBinding;
import ru.velrefen.domain.models.Request;
import ru.velrefen.domain.models.Review;

/**
 * Rating of a finished request: stars and a comment. Argument "ARG_REQUEST" is the request.
 */
public class SetRequestReviewFragment extends PlaceholderFragment implements SetRequestReviewViewOperations {

    public static final String ARG_REQUEST = "ARG_REQUEST";

    private FragmentSetRequestReviewBinding binding;
    private SetRequestReviewControllerOperations<SetRequestReviewViewOperations> controller;
    private Review review;

    @Override
    public View getLayoutView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        binding = FragmentSetRequestReviewBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public String getTitle() {
        return getString(R.string.request_review_title);
    }

    @Override
    public boolean clearStackBeforeOpen() {
        return false;
    }

    @Override
    public void onCreateViewCustom(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState, @NonNull View view) {
        // The request is null when the argument is absent. The two labels are then left as laid
        // out, but the null is still handed to a new controller below.
        Request request = requireArguments().getParcelable(ARG_REQUEST);
        if (request != null) {
            binding.textRequestNumber.setText(request.getIdLabel());
            binding.textServiceName.setText(request.getFormattedServiceName());
        }
        binding.ratingBar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            // Star changes that arrive before showForm has supplied a draft are ignored. The float
            // from the bar is rounded, e.g. 3.5 stars becomes 4.
            if (review != null) {
                review.setRating(Math.round(rating));
                updateSendButton();
            }
        });
        binding.editComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit copies the whole text into the draft. Typing before showForm is not
                // stored.
                if (review != null) {
                    review.setComment(s.toString());
                }
            }
        });
        binding.buttonSendReview.setOnClickListener(v -> controller.sendReview());

        // The controller is created only when this fragment instance has none, so a view rebuilt
        // on the same instance keeps its controller and request. onTakeView is told whether saved
        // state exists.
        if (controller == null) {
            controller = new SetRequestReviewController<>();
            controller.setRequest(request);
        }
        controller.onTakeView(this, savedInstanceState != null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only detaches the view. The controller field is kept, so a later onCreateViewCustom on
        // this instance reattaches the same controller.
        controller.onLossView();
    }

    @Override
    public void showForm(Review review) {
        this.review = review;
        binding.ratingBar.setRating(review.getRating());
        String comment = review.getComment() == null ? "" : review.getComment();
        // The field is rewritten only when the text differs, because setText fires the watcher
        // above and resets the cursor. A null comment is compared as an empty string.
        if (!TextUtils.equals(comment, binding.editComment.getText())) {
            binding.editComment.setText(comment);
        }
        updateSendButton();
    }

    @Override
    public void closeWithSuccess(Review review) {
        Toast.makeText(requireContext(), R.string.request_review_sent, Toast.LENGTH_SHORT).show();
        requireActivity().onBackPressed();
    }

    private void updateSendButton() {
        // Enabled only when there is a draft with a rating of at least 1. Zero stars, or no draft
        // yet, keep it disabled.
        binding.buttonSendReview.setEnabled(review != null && review.getRating() > 0);
    }
}
