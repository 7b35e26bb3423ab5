/*
 * Lets the user choose files from the system gallery and returns their URIs to the host activity.
 * The limit comes from the arguments in onCreateViewCustom, the gallery button opens the picker in
 * multi-select mode only when more than one file is allowed, and onActivityResult trims the chosen
 * list to the limit before setResultAndFinish puts it under photo_path_list and finishes the host.
 * The list, count and send-button callbacks do nothing here.
 */
package ru.velrefen.app.screens.image_picker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import ru.velrefen.R
import ru.velrefen.app.screens._base.AppFragment
import ru.velrefen.helpers.MediaHelper

class FilePickerFragment : AppFragment(), FilePickerViewOperations {

    private var maxFiles = 1

    override fun onCreateViewCustom(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
        view: View,
    ) {
        // The default of 1 keeps the picker in single-choice mode if the argument is missing.
        maxFiles = requireArguments().getInt(FilePickerActivity.EXTRA_MAX_FILE_TO_ADD, 1)
        view?.findViewById<View>(R.id.show_gallery_button)?.setOnClickListener {
            openGallery(maxFiles > 1)
        }
    }

    override fun updateSendButton(enabled: Boolean) {
    }

    override fun setupCounts(count: Int, maxCount: Int) {
    }

    override fun setResultAndFinish(photos: List<Uri>?) {
        requireActivity().setResult(
            Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra("photo_path_list", photos as ArrayList<Uri>)
        )
        requireActivity().finish()
    }

    override fun updateItem(items: MutableList<Any>?, adapterPosition: Int) {
    }

    override fun setupItems(items: MutableList<Any>?) {
    }

    override fun setResultAndFinish(intent: Intent?) {
        requireActivity().setResult(Activity.RESULT_OK, intent)
        requireActivity().finish()
    }

    override fun openGallery(isMultiChoose: Boolean) {
        // 1204 is the request code that onActivityResult matches to recognise this result.
        MediaHelper.openFileGallery(this, 1204, isMultiChoose)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_file_picker
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 1204) {
            val photos: MutableList<Uri> = MediaHelper.getGalleryFilesListPath(data)
            // Keeps the first maxFiles entries; for example, five picked with a limit of 3 returns
            // the first three. Cancelled results are ignored, leaving the screen open.
            setResultAndFinish(if (photos.size > maxFiles) ArrayList(photos.subList(0, maxFiles)) else photos)
        }
    }

    override fun clearStackBeforeOpen(): Boolean = false


    companion object {
        @JvmStatic
        fun getInstance(maxPhotosToAdd: Int): Fragment {
            val fragment: Fragment = FilePickerFragment()
            val args = Bundle()
            args.putInt(FilePickerActivity.EXTRA_MAX_FILE_TO_ADD, maxPhotosToAdd)
            fragment.arguments = args
            return fragment
        }
    }
}
