/*
 * Fetches a file from any URL through the API service on a Retrofit callback. It then copies the
 * body to a file in the cache directory with a background AsyncTask. The path goes to the listener
 * on success. Any failure goes to the error listener: a failed request, an empty body or a failed
 * write.
 */
package ru.velrefen.data.models

import android.os.AsyncTask

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response

import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.app.retrofit.RetrofitCallback
import ru.velrefen.app.retrofit.RetrofitManager
import ru.velrefen.app.screens._base.controller.MVC
import ru.velrefen.data.ModelError
import ru.velrefen.domain.interactor.FileModelOperations

/**
 * Downloads an attachment into the cache directory under the given name and reports the path of
 * the copy. The body is streamed to the file on a background task.
 */
class FileModel : FileModelOperations {

    override fun downloadFile(
        url: String,
        fileName: String,
        listener: FileModelOperations.FileListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // If getAPIService returns null, the safe calls skip the request. Then neither listener is
        // called.
        RetrofitManager.getAPIService()?.downloadFileWithDynamicUrlSync(url)
            ?.enqueue(object : RetrofitCallback<ResponseBody>() {
                override fun onSuccess(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    val body = response.body()
                    // A successful answer with no body is reported with the same downloading-error
                    // text as a failed write.
                    if (body == null) {
                        onErrorListener.onError(ModelError(App.getContext().getString(R.string.downloading_attachment_error)))
                    } else {
                        // The copy is made off the main thread. A file with the same name in the
                        // cache is overwritten, because FileOutputStream truncates it.
                        SaveFileTask(body, File(App.getContext().cacheDir, fileName), listener, onErrorListener).execute()
                    }
                }

                override fun onError(responseError: ModelError) {
                    onErrorListener.onError(responseError)
                }
            })
    }

    private class SaveFileTask(
        private val body: ResponseBody,
        private val file: File,
        private val listener: FileModelOperations.FileListener,
        private val onErrorListener: MVC.ModelOperations.OnErrorListener
    ) : AsyncTask<Void?, Void?, Boolean>() {

        override fun doInBackground(vararg params: Void?): Boolean {
            return try {
                // use closes the input and the output stream even when copyTo throws.
                body.byteStream().use { input ->
                    FileOutputStream(file).use { output -> input.copyTo(output) }
                }
                true
            } catch (e: IOException) {
                e.printStackTrace()
                // An IOException while reading or writing ends the task with false. Any partial
                // file stays in the cache.
                false
            }
        }

        /**
         * AsyncTask runs onPostExecute on the main thread, so both listeners are called there.
         */
        override fun onPostExecute(saved: Boolean) {
            if (saved) {
                // Reports the absolute path of the cached copy, not the URL.
                listener.onFileDownloaded(file.absolutePath)
            } else {
                onErrorListener.onError(ModelError(App.getContext().getString(R.string.downloading_attachment_error)))
            }
        }
    }
}
