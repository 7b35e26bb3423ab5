/*
 * Hosts FilePickerFragment: tapping the cancelable view finishes the activity, and the fragment is
 * added only when the frame holds none, so a recreated activity keeps the restored fragment
 * instead of stacking a second one.
 */
package ru.velrefen.app.screens.image_picker

import android.os.Bundle
import android.view.View
import ru.velrefen.R
import ru.velrefen.app.screens._base.AppActivity

class FilePickerActivity : AppActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.cancelable_view).setOnClickListener {
            finish()
        }
        if (supportFragmentManager.findFragmentById(R.id.frame_layout) == null) {
            supportFragmentManager.beginTransaction().add(
                R.id.frame_layout,
                FilePickerFragment.getInstance(intent.getIntExtra(EXTRA_MAX_FILE_TO_ADD, 1)),
                "FilePickerFragment"
            ).commit()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_image_picker
    }

    companion object {
        /**
         * Shares its key with ImagePickerActivity, so one intent extra sets the limit for either
         * picker.
         */
        const val EXTRA_MAX_FILE_TO_ADD = ImagePickerActivity.EXTRA_MAX_PHOTO_TO_ADD
    }
}
