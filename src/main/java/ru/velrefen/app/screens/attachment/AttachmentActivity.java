/*
 * Displays a file at a local path given in the intent. open() builds and starts the intent, and
 * onCreate reads the path back and uses the file name as the toolbar title. If
 * StringsHelper.fileIsImage accepts the name, onCreate loads the file into the image view with
 * Glide. Otherwise it hides the image and shows the name and the file's folder as text.
 */
package ru.velrefen.app.screens.attachment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.AppActivity;
import ru.velrefen.helpers.StringsHelper;

/**
 * Shows a downloaded attachment, given its local path: a picture full screen, any other file by
 * its name and place on the device.
 */
public class AttachmentActivity extends AppActivity {

    /**
     * Intent extra key for the file path. open() writes it and onCreate reads it back.
     */
    public static final String EXTRA_FILE_PATH = "AttachmentActivity.EXTRA_FILE_PATH";

    /**
     * Does nothing without an activity or a path.
     */
    public static void open(Activity activity, String filePath) {
        if (activity == null || TextUtils.isEmpty(filePath)) {
            return;
        }
        Intent intent = new Intent(activity, AttachmentActivity.class);
        intent.putExtra(EXTRA_FILE_PATH, filePath);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_attachment;
    }

    @Override
    public boolean showBackButton() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = findViewById(R.id.attachment_image);
        TextView nameView = findViewById(R.id.attachment_name);
        String path = getIntent().getStringExtra(EXTRA_FILE_PATH);
        // A missing extra becomes an empty path, because passing null to the File constructor
        // throws a NullPointerException.
        File file = new File(path == null ? "" : path);
        setToolbarTitle(file.getName());
        if (StringsHelper.fileIsImage(file.getName())) {
            imageView.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.GONE);
            // fitCenter scales the picture to fit inside the view and keeps its proportions.
            // Glide.with(this) ties the load to this activity's lifecycle.
            Glide.with(this).load(file).fitCenter().into(imageView);
        } else {
            imageView.setVisibility(View.GONE);
            nameView.setVisibility(View.VISIBLE);
            // The string resource takes two arguments in this order: the file name, then the
            // parent folder. getParent returns null for a path without a folder part.
            nameView.setText(getString(R.string.attachment_saved, file.getName(), file.getParent()));
        }
    }
}
