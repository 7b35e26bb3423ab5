/*
 * Prepares local files and images for upload: it creates private photo files, resolves a camera
 * path through MediaStore, decodes, downscales and EXIF-rotates bitmaps, and turns attachments
 * into multipart parts. uploadFiles is the entry point and starts one UploadPhotoTask per
 * attachment that has a uri. Each task's background step yields bytes: images are scaled to fit
 * 640x640, rotated and re-encoded as JPEG at quality 50, and other files are read raw. Its
 * main-thread step writes the bytes into the cache directory and wraps them as a form-data part.
 * Parts collect in a shared list until every task has delivered one.
 */
package ru.velrefen.helpers

import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.AsyncTask
import android.os.Environment
import android.provider.MediaStore

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import kotlin.jvm.JvmStatic

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.app.screens._base.controller.MVC
import ru.velrefen.data.ModelError
import ru.velrefen.domain.models.AttachedFile
import ru.velrefen.utils.getBytesFromUri

object FilesHelper {

    @JvmStatic
    @Throws(IOException::class)
    fun createImageFile(context: Context): File {
        // The timestamp has one-second resolution, so two calls within the same second give the
        // same name, and only the directory is created here, not the file.
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + ".jpg"
        // Files go under the app's internal files directory, which needs no storage permission.
        val directory = File(context.filesDir, "images")
        if (!directory.exists()) {
            directory.mkdirs()
        }
        return File(directory, imageFileName)
    }

    fun getImagePath(
            cameraImageUri: String,
            context: Context
    ): String? {
        // A path that names a non-empty file is returned unchanged.
        var value: String? = cameraImageUri
        val length = File(cameraImageUri).length()
        // length() is 0 both for a missing file and for an empty one, so either case falls back to
        // the MediaStore lookup.
        if (length <= 0) {
            val projection = arrayOf(
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.ImageColumns.DATE_TAKEN,
                    MediaStore.Images.ImageColumns.MIME_TYPE
            )
            // Sorting by DATE_TAKEN descending makes the first row the most recently taken image,
            // and the assertion throws if the resolver returns null.
            val cursor: Cursor = context.contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                    MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC"
            )!!
            if (cursor.moveToFirst()) {
                // Index 1 is the DATA column of the projection, the file path, and an empty result
                // set yields "" instead of null.
                value = cursor.getString(1)
            } else {
                value = ""
            }
            cursor.close()
        }
        return value
    }

    fun isExternalStorageWritable(): Boolean {
        val state = Environment.getExternalStorageState()
        // Only MEDIA_MOUNTED counts here, while a read-only mount is accepted by
        // isExternalStorageReadable below.
        return Environment.MEDIA_MOUNTED == state
    }

    /* Method to check whether external media available and readable */
    fun isExternalStorageReadable(): Boolean {
        val state = Environment.getExternalStorageState()
        return Environment.MEDIA_MOUNTED == state || Environment.MEDIA_MOUNTED_READ_ONLY == state
    }

    private fun decodeSampledBitmapFromFile(uri: Uri?): Bitmap? {
        var bitmap: Bitmap? = null
        if (uri != null) {
            try {
                // The stream is decoded at full resolution with no sampling options.
                val inputStream: InputStream? = App.getContext().contentResolver.openInputStream(uri)
                bitmap = BitmapFactory.decodeStream(inputStream)
                if (StringsHelper.fileIsImage(uri)) {
                    val baos = ByteArrayOutputStream()
                    bitmap?.compress(Bitmap.CompressFormat.PNG, 0, baos as OutputStream)
                }
                inputStream!!.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return bitmap
    }

    /**
     * Example: a 4000x3000 source with 640x640 requested gives halves of 2000x1500, and the loop
     * doubles 1 to 2 to 4, stopping at 4 because 500 is not above 640, so the decode comes out at
     * 1000x750.
     */
    fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1
        // If the image already fits both bounds, the result stays 1 and nothing is subsampled.
        if (height > reqHeight || width > reqWidth) {
            val halfHeight: Int = height / 2
            val halfWidth: Int = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    private fun resizeBitmap(bitmap: Bitmap, width: Int, height: Int): Bitmap {
        return Bitmap.createScaledBitmap(bitmap, width, height, true)
    }

    @JvmStatic
    fun getBytesFromBitmap(bitmap: Bitmap): ByteArray {
        val stream = ByteArrayOutputStream()
        // Every bitmap is re-encoded as JPEG at quality 50 whatever its source format, and JPEG
        // keeps no alpha channel.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream as OutputStream)
        return stream.toByteArray()
    }

    fun getScaledBitmapFromFile(uri: Uri?, reqWidth: Int, reqHeight: Int): Bitmap? {
        var bitmap = decodeSampledBitmapFromFile(uri)
        // Bitmaps from non-image uris are returned at their decoded size.
        if (bitmap != null && StringsHelper.fileIsImage(uri)) { // image in uri is a photo
            val width: Int = bitmap.width
            val height: Int = bitmap.height
            // Only a bitmap strictly smaller on both sides skips scaling, so the ratio below is at
            // most 1 and images are never enlarged.
            if (width < reqWidth && height < reqHeight) {
                return bitmap
            }
            val widthRatio = reqWidth / width.toFloat()
            val heightRatio = reqHeight / height.toFloat()
            // The smaller ratio keeps the aspect ratio and fits both bounds; for example 3000x2000
            // into 640x640 gives ratios of about 0.213 and 0.32, so the result is about 640x426.
            val ratio = Math.min(widthRatio, heightRatio)
            val newWidth = (width * ratio).toInt()
            val newHeight = (height * ratio).toInt()
            return resizeBitmap(bitmap, newWidth, newHeight)
        }
        return bitmap
    }

    fun getRotation(filePath: String): Int {
        val ei: ExifInterface
        var exception: Exception? = null
        try {
            val file = File(filePath)
            ei = ExifInterface(file.absolutePath)
            // A missing tag defaults to NORMAL, and flipped or transposed orientations fall to
            // else, so all of these give 0.
            val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            return when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        } catch (e: Exception) {
            // Any failure, such as an unreadable path, is printed and reported as a rotation of 0.
            exception = e
        }
        exception!!.printStackTrace()
        return 0
    }

    fun rotateBitmap(bitmap: Bitmap?, degress: Int): Bitmap? {
        if (bitmap == null) {
            return null
        }
        val w: Int = bitmap.width
        val h: Int = bitmap.height
        val mtx = Matrix()
        mtx.postRotate(degress.toFloat())
        // For 90 or 270 degrees the matrix swaps the output's width and height, and filtering
        // smooths the resampled pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true)
    }

    /**
     * onLoaded is called only when the number of built parts reaches the number of files with a
     * uri. Parts arrive in completion order, not list order. Each failing file reports to
     * onErrorListener separately. A list with no such file calls onLoaded at once with no parts.
     */
    @JvmStatic
    fun uploadFiles(
            photosToUpload: List<AttachedFile?>,
            partName: String,
            uploadMultipartListener: UploadMultipartListener,
            onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // Null entries and files without a uri are dropped first, so the completion check compares
        // against the number of tasks actually started.
        val photosToUpload = photosToUpload.filter { it?.uri != null }
        // The list is appended to in onPostExecute, which AsyncTask runs on the main thread, and
        // the same list instance is handed to onLoaded.
        val files: MutableList<MultipartBody.Part> = ArrayList()
        if (photosToUpload.isNotEmpty()) {
            for (i in photosToUpload.indices) {
                val file = photosToUpload[i]
                file?.let {
                    if (file.uri != null) {
                        val fileName: String = file.fileName
                        val uri: Uri = file.uri
                        UploadPhotoTask(fileName, uri, partName, object : UploadPhotoTask.UploadPhotoListener {
                            override fun onFileLoaded(part: MultipartBody.Part) {
                                files.add(part)
                                // Example: with three files of which one fails, the list stops at
                                // two and onLoaded never fires.
                                if (files.size == photosToUpload.size) {
                                    uploadMultipartListener.onLoaded(files)
                                }
                            }

                            override fun onError(modelError: ModelError?) {
                                onErrorListener.onError(modelError)
                            }
                        }).execute()
                    }
                }
            }
        } else {
            uploadMultipartListener.onLoaded(files)
        }
    }

    /**
     * Turns one attachment into one multipart part, with bytes produced off the main thread and
     * file writing and part creation in onPostExecute. On the paths shown each task ends in
     * exactly one listener call, either onFileLoaded or onError.
     */
    class UploadPhotoTask(private val fileName: String, private val uri: Uri, private val partName: String, private val uploadPhotoListener: UploadPhotoListener) : AsyncTask<Void?, Void?, ByteArray?>() {

        override fun doInBackground(vararg params: Void?): ByteArray? {
            var bytes: ByteArray? = null
            try {
                // The file name decides between re-encoding as JPEG and sending the raw bytes,
                // while scaling itself checks the uri.
                bytes = if (StringsHelper.fileIsImage(fileName)) {
                    val scaledBitmap = getScaledBitmapFromFile(uri, 640, 640)
                    val rotatedBitmap = if (scaledBitmap != null) {
                        // A uri with no path passes "", which makes getRotation fail and return 0.
                        rotateBitmap(scaledBitmap, getRotation(uri.path ?: ""))
                    } else null
                    if (rotatedBitmap != null) getBytesFromBitmap(rotatedBitmap) else null
                } else {
                    getBytesFromUri(App.getContext(), uri)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return bytes
        }

        override fun onPostExecute(bytes: ByteArray?) {
            super.onPostExecute(bytes)
            if (bytes != null) {
                // creating file from byte array
                var file: File? = null
                try {
                    // The cache file takes the attachment's own name, and FileOutputStream
                    // overwrites any earlier content under that name.
                    file = File(App.getContext().cacheDir, fileName)
                    file.createNewFile()
                    FileOutputStream(file).use { fos ->
                        fos.write(bytes)
                        fos.flush()
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                    uploadPhotoListener.onError(ModelError(App.getContext().getString(R.string.downloading_attachment_error)))
                    return
                }

                // creating multipart from file
                val type: String = App.getContext().contentResolver.getType(uri) ?: ""
                val requestBody: RequestBody = file!!.asRequestBody(type.toMediaTypeOrNull())
                // The part's file name is the cache file's name, which is the attachment's
                // fileName.
                val part: MultipartBody.Part = MultipartBody.Part.createFormData(partName, file.name, requestBody)
                uploadPhotoListener.onFileLoaded(part)
            } else {
                uploadPhotoListener.onError(ModelError(App.getContext().getString(R.string.downloading_attachment_error)))
            }
        }

        interface UploadPhotoListener {
            fun onFileLoaded(part: MultipartBody.Part)
            fun onError(modelError: ModelError?)
        }
    }

    /**
     * Receives all parts of one uploadFiles call in the order their tasks completed.
     */
    interface UploadMultipartListener {
        fun onLoaded(files: List<MultipartBody.Part?>)
    }
}
