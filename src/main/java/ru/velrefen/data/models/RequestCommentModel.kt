/*
 * Handles the comment thread of a request: loading comments page by page, posting a comment, and
 * attaching a file to a comment. Attaching takes two steps. FilesHelper first turns the uri into a
 * multipart part, and only then is the part uploaded against the comment id. A comment id, such as
 * one from createComment, must therefore exist before a file can be attached.
 */
package ru.velrefen.data.models

import android.net.Uri

import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.Response

import ru.velrefen.app.retrofit.RetrofitCallback
import ru.velrefen.app.retrofit.RetrofitManager
import ru.velrefen.app.screens._base.controller.MVC
import ru.velrefen.data.ModelError
import ru.velrefen.domain.interactor.RequestCommentModelOperations
import ru.velrefen.domain.models.AttachedFile
import ru.velrefen.domain.models.PageInfo
import ru.velrefen.domain.models.RequestComment
import ru.velrefen.helpers.FilesHelper
import ru.velrefen.helpers.StringsHelper

/**
 * The chat of a request: comments page by page, a new comment, and a file attached to a comment.
 */
class RequestCommentModel : RequestCommentModelOperations {

    override fun getComments(
        requestId: Long,
        page: Int,
        size: Int,
        listener: RequestCommentModelOperations.CommentsListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // page and size are passed through. The listener gets the page's comments and the hasMore
        // flag, and a missing body reads as an empty last page.
        RetrofitManager.getAPIService()?.getRequestComments(requestId, page, size)
            ?.enqueue(object : RetrofitCallback<PageInfo<RequestComment>>() {
                override fun onSuccess(call: Call<PageInfo<RequestComment>>, response: Response<PageInfo<RequestComment>>) {
                    listener.onCommentsLoaded(response.body()?.results ?: emptyList(), response.body()?.isHasMore ?: false)
                }

                override fun onError(responseError: ModelError) {
                    onErrorListener.onError(responseError)
                }
            })
    }

    override fun createComment(
        comment: RequestComment,
        listener: RequestCommentModelOperations.CommentListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        RetrofitManager.getAPIService()?.createComment(comment)?.enqueue(object : RetrofitCallback<RequestComment>() {
            override fun onSuccess(call: Call<RequestComment>, response: Response<RequestComment>) {
                // The listener receives the comment from the response body, or null when there is
                // no body.
                listener.onCommentCreated(response.body())
            }

            override fun onError(responseError: ModelError) {
                onErrorListener.onError(responseError)
            }
        })
    }

    /**
     * The file is read (images scaled down) on a background task, then sent as the part "file".
     */
    override fun uploadAttachment(
        commentId: Long,
        uri: Uri,
        listener: MVC.ModelOperations.OnSuccessListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        val file = AttachedFile(uri)
        // The generated name replaces any name the file had, before the file is handed to
        // FilesHelper.
        file.fileName = StringsHelper.generateRandomFileName(uri)
        FilesHelper.uploadFiles(listOf(file), "file", object : FilesHelper.UploadMultipartListener {
            override fun onLoaded(files: List<MultipartBody.Part?>) {
                // Only the first part is sent. If FilesHelper returns no part or a null first
                // part, the method stops here, nothing is uploaded and neither listener is called.
                val part = files.firstOrNull() ?: return
                RetrofitManager.getAPIService()?.uploadRequestAttachedFile(commentId, part)
                    ?.enqueue(object : RetrofitCallback<RequestComment>() {
                        override fun onSuccess(call: Call<RequestComment>, response: Response<RequestComment>) {
                            // The comment returned by the upload is not passed on; the listener is
                            // only told that the upload succeeded.
                            listener.onSuccess()
                        }

                        override fun onError(responseError: ModelError) {
                            onErrorListener.onError(responseError)
                        }
                    })
            }
        }, onErrorListener)
    }
}
