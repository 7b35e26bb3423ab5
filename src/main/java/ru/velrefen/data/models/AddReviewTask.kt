package ru.velrefen.data.models

import android.os.AsyncTask

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.app.screens._base.controller.MVC
import ru.velrefen.data.ModelError
import ru.velrefen.domain.interactor.ServiceModelOperations
import ru.velrefen.domain.models.AttachedFile
import ru.velrefen.domain.models.ReviewData
import ru.velrefen.helpers.FilesHelper
import ru.velrefen.helpers.StringsHelper
import ru.velrefen.utils.getBytesFromUri

/**
 * Turns one photo of a review into a multipart part "files" (images scaled to fit 640x640). The
 * parts of all tasks of one review share the files list; the task that completes it sends the
 * review. onPostExecute runs on the main thread, so the list is never changed by two tasks at once.
 */
class AddReviewTask(
    private val attachedFile: AttachedFile,
    private val files: MutableList<MultipartBody.Part>,
    private val attachedPhotoFiles: List<AttachedFile>,
    private val serviceModel: ServiceModel,
    private val reviewData: ReviewData,
    private val sendReviewListener: ServiceModelOperations.SendReviewListener,
    private val onErrorListener: MVC.ModelOperations.OnErrorListener
) : AsyncTask<Void?, Void?, ByteArray?>() {

    override fun doInBackground(vararg params: Void?): ByteArray? {
        val uri = attachedFile.uri
        return try {
            if (StringsHelper.fileIsImage(uri)) {
                FilesHelper.getScaledBitmapFromFile(uri, 640, 640)?.let { FilesHelper.getBytesFromBitmap(it) }
            } else {
                getBytesFromUri(App.getContext(), uri)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    override fun onPostExecute(bytes: ByteArray?) {
        if (bytes == null) {
            onErrorListener.onError(ModelError(App.getContext().getString(R.string.image_error)))
            return
        }
        val file = File(App.getContext().cacheDir, attachedFile.fileName ?: StringsHelper.generateRandomFileName(attachedFile.uri))
        try {
            FileOutputStream(file).use { it.write(bytes) }
        } catch (e: IOException) {
            e.printStackTrace()
            onErrorListener.onError(ModelError(App.getContext().getString(R.string.image_error)))
            return
        }
        val type = App.getContext().contentResolver.getType(attachedFile.uri) ?: ""
        files.add(MultipartBody.Part.createFormData("files", file.name, file.asRequestBody(type.toMediaTypeOrNull())))
        // Only files with a uri get a task (ServiceModel.addReview), so only those are counted.
        if (files.size == attachedPhotoFiles.count { it.uri != null }) {
            serviceModel.sendReview(files, reviewData, sendReviewListener, onErrorListener)
        }
    }
}
