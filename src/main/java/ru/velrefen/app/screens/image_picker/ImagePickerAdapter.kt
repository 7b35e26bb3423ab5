/*
 * Binds a RecyclerView list that mixes a camera tile with photo tiles. Each position is typed from
 * its item and gets the matching holder, and every bind passes the current max-reached flag and
 * the listener stored through the setters, so set them before the list is shown or rebind
 * afterwards.
 */
package ru.velrefen.app.screens.image_picker

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.velrefen.app.screens._base.ui.MainAdapter
import ru.velrefen.domain.models.adapter_items.ImagePickerItems

class ImagePickerAdapter(
    inflater: LayoutInflater
) : MainAdapter(inflater) {

    private var maxPhotoCountReached: Boolean = false
    private var photoListener: ImagePickerHolder.ClickListener? = null
    private var cameraListener: ImagePickerCameraHolder.ClickListener? = null

    /**
     * Any type other than PHOTO_TYPE gets a camera holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == PHOTO_TYPE)
            ImagePickerHolder(
                inflater, parent
            )
        else
            ImagePickerCameraHolder(
                inflater,
                parent
            )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            CAMERA_TYPE -> (holder as ImagePickerCameraHolder).bind(cameraListener, maxPhotoCountReached)
            PHOTO_TYPE -> (holder as ImagePickerHolder).bind(items[position] as ImagePickerItems.PhotoItem, maxPhotoCountReached, photoListener)
        }
    }

    /**
     * Any item that is not a PhotoItem, and any position past the end, is treated as the camera
     * tile.
     */
    override fun getItemViewType(position: Int): Int =
        if (itemCount > position && items[position] is ImagePickerItems.PhotoItem)
            PHOTO_TYPE
        else
            CAMERA_TYPE

    fun setCameraListener(cameraListener: ImagePickerCameraHolder.ClickListener) {
        this.cameraListener = cameraListener
    }

    fun setPhotoListener(photoListener: ImagePickerHolder.ClickListener?) {
        this.photoListener = photoListener
    }

    /**
     * Only stored; holders see the new value when they are next bound.
     */
    fun setMaxPhotoCountReached(maxPhotoCountReached: Boolean) {
        this.maxPhotoCountReached = maxPhotoCountReached
    }

    companion object {
        private const val CAMERA_TYPE = 0
        private const val PHOTO_TYPE = 1
    }
}
