/*
 * Works with the tenant's service requests through the API: three paged lists, one request's
 * details, its rating, its bills and photos, creation with attachments, and fast ordering. The
 * lists share requestsCallback and single-request answers share requestCallback, so a list page
 * ends in onRequestsLoaded and a single request in onRequestLoaded. Creation is the one multi-step
 * path: two FilesHelper uploads run one after the other, and the API call is made only after the
 * second reports its parts. No method keeps state between calls.
 */
package ru.velrefen.data.models

import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response

import ru.velrefen.app.retrofit.RetrofitCallback
import ru.velrefen.app.retrofit.RetrofitManager
import ru.velrefen.app.screens._base.controller.MVC
import ru.velrefen.data.ModelError
import ru.velrefen.domain.interactor.RequestModelOperations
import ru.velrefen.domain.models.AttachedFile
import ru.velrefen.domain.models.DateRequest
import ru.velrefen.domain.models.Invoice
import ru.velrefen.domain.models.PageInfo
import ru.velrefen.domain.models.RateInfo
import ru.velrefen.domain.models.Request
import ru.velrefen.domain.models.RequestCreateData
import ru.velrefen.domain.models.RequestIdFastOrder
import ru.velrefen.domain.models.RequestIdFastOrderList
import ru.velrefen.domain.models.TicketRateInfoBody
import ru.velrefen.helpers.FilesHelper
import ru.velrefen.repository.models.FastTicketResponse

/**
 * Service requests (tickets) of the tenant: lists, details, creation, rating, fast orders.
 */
class RequestModel : RequestModelOperations {

    override fun getActualRequests(
        page: Int,
        size: Int,
        listener: RequestModelOperations.RequestsListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // The three list methods differ only in the API method they call; page and size are passed
        // through unchanged.
        RetrofitManager.getAPIService()?.actualRequests(page, size)?.enqueue(requestsCallback(listener, onErrorListener))
    }

    override fun getArchivedRequests(
        page: Int,
        size: Int,
        listener: RequestModelOperations.RequestsListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // Archived requests come from completedRequests.
        RetrofitManager.getAPIService()?.completedRequests(page, size)?.enqueue(requestsCallback(listener, onErrorListener))
    }

    override fun getUnratedRequests(
        page: Int,
        size: Int,
        listener: RequestModelOperations.RequestsListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        RetrofitManager.getAPIService()?.unratedRequests(page, size)?.enqueue(requestsCallback(listener, onErrorListener))
    }

    override fun getRequestInfo(
        requestId: Long,
        listener: RequestModelOperations.RequestListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        RetrofitManager.getAPIService()?.requestInfo(requestId)?.enqueue(requestCallback(listener, onErrorListener))
    }

    override fun setRequestRating(
        requestId: Long,
        rateInfo: RateInfo,
        listener: RequestModelOperations.RequestListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // The rating call's answer is a Request and reaches onRequestLoaded, the same callback as
        // getRequestInfo, so one listener can serve both.
        RetrofitManager.getAPIService()?.setRequestRating(requestId, rateInfo)?.enqueue(requestCallback(listener, onErrorListener))
    }

    /**
     * Photos and text files of the request go as the first file list, the images of its dynamic
     * fields as the second (each read on a background task by FilesHelper), then the request
     * itself as the part "ticket".
     */
    override fun createRequest(
        request: Request,
        listener: RequestModelOperations.RequestListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // Photos and text files join into one list, photos first, and files without a uri are
        // dropped. Example: two photos with uris and one text file without a uri give a list of
        // two.
        val files: List<AttachedFile> = (request.files.orEmpty() + request.textFiles.orEmpty()).filter { it.uri != null }
        // Only visible dynamic fields count, and only those whose photo has a uri.
        val fieldFiles: List<AttachedFile> = request.visibleObjectDynamicFields.orEmpty()
            .mapNotNull { it.attachedPhotoFile }
            .filter { it.uri != null }
        // The second upload starts inside the first one's callback, so field files are read only
        // after the request files are done.
        FilesHelper.uploadFiles(files, "files", object : FilesHelper.UploadMultipartListener {
            override fun onLoaded(files: List<MultipartBody.Part?>) {
                // The parts are copied out here because the inner callback's parameter is also
                // named files and hides this list.
                val serviceFiles = files.filterNotNull()
                FilesHelper.uploadFiles(fieldFiles, "files", object : FilesHelper.UploadMultipartListener {
                    override fun onLoaded(files: List<MultipartBody.Part?>) {
                        // Both part lists go to createRequest even when empty. With no API service
                        // at this point nothing is sent and neither listener is called.
                        RetrofitManager.getAPIService()
                            ?.createRequest(serviceFiles, files.filterNotNull(), RequestCreateData(request))
                            ?.enqueue(requestCallback(listener, onErrorListener))
                    }
                }, onErrorListener)
            }
        }, onErrorListener)
    }

    override fun getRequestInvoices(
        requestId: Long,
        listener: RequestModelOperations.RequestInvoicesListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // Bills come as a page with a hasMore flag even though no page or size is sent. A missing
        // body gives an empty list and false.
        RetrofitManager.getAPIService()?.getRequestInvoices(requestId)
            ?.enqueue(object : RetrofitCallback<PageInfo<Invoice>>() {
                override fun onSuccess(call: Call<PageInfo<Invoice>>, response: Response<PageInfo<Invoice>>) {
                    listener.onRequestInvoicesLoaded(response.body()?.results ?: emptyList(), response.body()?.isHasMore ?: false)
                }

                override fun onError(responseError: ModelError) {
                    onErrorListener.onError(responseError)
                }
            })
    }

    override fun getPhotos(
        requestId: Long,
        listener: RequestModelOperations.PhotosListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        RetrofitManager.getAPIService()?.getPhotosByRequestId(requestId)
            ?.enqueue(object : RetrofitCallback<List<AttachedFile>>() {
                override fun onSuccess(call: Call<List<AttachedFile>>, response: Response<List<AttachedFile>>) {
                    // A missing body becomes an empty list, so the listener never receives null.
                    listener.onPhotosLoaded(response.body() ?: emptyList())
                }

                override fun onError(responseError: ModelError) {
                    onErrorListener.onError(responseError)
                }
            })
    }

    /**
     * Creates the request and its bill at once; the listener gets the bill to pay.
     */
    override fun fastPayRequest(
        serviceId: Long,
        quantity: Int,
        timeSlot: DateRequest,
        listener: RequestModelOperations.InvoiceListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // serviceId, quantity and the time slot are wrapped in one RequestIdFastOrder. The
        // listener gets the returned bill, or null when there is no body.
        RetrofitManager.getAPIService()?.ticketFastPay(RequestIdFastOrder(serviceId, quantity, timeSlot))
            ?.enqueue(object : RetrofitCallback<Invoice>() {
                override fun onSuccess(call: Call<Invoice>, response: Response<Invoice>) {
                    listener.onInvoiceLoaded(response.body())
                }

                override fun onError(responseError: ModelError) {
                    onErrorListener.onError(responseError)
                }
            })
    }

    /**
     * One order gives one request; the listener gets the first request created.
     */
    override fun fastCreateRequest(
        itemId: Long,
        orders: List<RequestIdFastOrder>,
        listener: RequestModelOperations.FastTicketListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        RetrofitManager.getAPIService()?.ticketFastCreate(itemId, RequestIdFastOrderList(orders))
            ?.enqueue(object : RetrofitCallback<List<FastTicketResponse>>() {
                override fun onSuccess(call: Call<List<FastTicketResponse>>, response: Response<List<FastTicketResponse>>) {
                    // Example: an answer of three FastTicketResponse items passes only the first,
                    // and an empty list or a missing body passes null.
                    listener.onFastTicketCreated(response.body()?.firstOrNull())
                }

                override fun onError(responseError: ModelError) {
                    onErrorListener.onError(responseError)
                }
            })
    }

    /**
     * The tenant asks not to be offered the rating of finished requests any more.
     */
    override fun disableUnratedRequestNotification(
        listener: MVC.ModelOperations.OnSuccessListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ) {
        // The flag is always sent as false, so this method cannot turn the notification back on.
        RetrofitManager.getAPIService()?.setUnratedRequestNotificationEnabled(TicketRateInfoBody(false))
            ?.enqueue(object : RetrofitCallback<ResponseBody>() {
                override fun onSuccess(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    // The response body is ignored and the listener gets no data.
                    listener.onSuccess()
                }

                override fun onError(responseError: ModelError) {
                    onErrorListener.onError(responseError)
                }
            })
    }

    private fun requestsCallback(
        listener: RequestModelOperations.RequestsListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ): RetrofitCallback<PageInfo<Request>> = object : RetrofitCallback<PageInfo<Request>>() {
        override fun onSuccess(call: Call<PageInfo<Request>>, response: Response<PageInfo<Request>>) {
            // A missing body reads as an empty last page: an empty list and false.
            listener.onRequestsLoaded(response.body()?.results ?: emptyList(), response.body()?.isHasMore ?: false)
        }

        override fun onError(responseError: ModelError) {
            onErrorListener.onError(responseError)
        }
    }

    private fun requestCallback(
        listener: RequestModelOperations.RequestListener,
        onErrorListener: MVC.ModelOperations.OnErrorListener
    ): RetrofitCallback<Request> = object : RetrofitCallback<Request>() {
        override fun onSuccess(call: Call<Request>, response: Response<Request>) {
            // The request body is passed as is and may be null.
            listener.onRequestLoaded(response.body())
        }

        override fun onError(responseError: ModelError) {
            onErrorListener.onError(responseError)
        }
    }
}
