/*
 * Hosts ImagePickerFragment and passes on the photo limit from the intent, 1 if absent; tapping
 * the cancelable view finishes the screen.
 */
package ru.velrefen.app.screens.image_picker

import android.os.Bundle
import android.view.View
import ru.velrefen.R
import ru.velrefen.app.screens._base.AppActivity

class ImagePickerActivity : AppActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.cancelable_view).setOnClickListener { finish() }
        // Only a first start creates the fragment; after recreation the restored one already fills
        // the frame and is kept.
        if (supportFragmentManager.findFragmentById(R.id.frame_layout) == null) {
            supportFragmentManager
                .beginTransaction()
                .replace(
                    R.id.frame_layout,
                    ImagePickerFragment.getInstance(
                        intent.getIntExtra(EXTRA_MAX_PHOTO_TO_ADD, 1)
                    ), "ImagePickerFragment"
                )
                .commit()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_image_picker

    companion object {
        const val EXTRA_MAX_PHOTO_TO_ADD = "ImagePickerActivity.EXTRA_MAX_PHOTO_TO_ADD"
    }
}
