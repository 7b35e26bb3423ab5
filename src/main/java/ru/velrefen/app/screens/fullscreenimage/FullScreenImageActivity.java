/*
 * Shows one picture fitted to the screen. Glide loads the address taken from the starting intent
 * with fitCenter, so the whole picture is scaled to fit and nothing is cropped. The close button
 * finishes the activity.
 */
package ru.velrefen.app.screens.fullscreenimage;

import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;

import ru.velrefen.app.screens._base.AppActivity;
import ru.velrefen.databinding.ActivityFullScreenImageBinding;

/**
 * One picture over the whole screen; opened with the picture's address under
 * {@link #IMAGE_URL_KEY}.
 */
public class FullScreenImageActivity extends AppActivity {

    public static final String IMAGE_URL_KEY = "carImageUri";

    /**
     * Assigned only in getLayoutView. onCreate uses it right after super.onCreate, so the base
     * class must already have called getLayoutView by then.
     */
    private ActivityFullScreenImageBinding binding;

    @Override
    public View getLayoutView() {
        binding = ActivityFullScreenImageBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public boolean showBackButton() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty title keeps the toolbar free of text.
        setToolbarTitle("");
        Glide.with(this).load(getIntent().getStringExtra(IMAGE_URL_KEY)).fitCenter().into(binding.image);
        binding.closeButton.setOnClickListener(v -> finish());
    }
}
