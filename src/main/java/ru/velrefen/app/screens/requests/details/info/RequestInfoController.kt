/*
 * Shows one request's details: it fetches the request by its stored id, then the full info of its
 * service, then its invoices, and only then caches the request and builds the list of items the
 * view renders. The id must be set with setRequestId before loadPage, because an id of 0 loads
 * nothing. After the first load, loadPage rebuilds the screen from the cached request without new
 * calls, as long as the view is attached. Attachment downloads, removal of photos not yet uploaded
 * and the path of a new photo are also handled here.
 */
package ru.velrefen.app.screens.requests.details.info

import android.text.TextUtils
import ru.velrefen.app.screens._base.controller.BaseController
import ru.velrefen.app.screens.requests.details.info.view_holders.SlotRegistrationDateTimeItem
import ru.velrefen.data.LocalRepository
import ru.velrefen.data.ModelError
import ru.velrefen.data.models.FileModel
import ru.velrefen.data.models.RequestModel
import ru.velrefen.data.models.ServiceModel
import ru.velrefen.domain.interactor.FileModelOperations
import ru.velrefen.domain.interactor.RequestModelOperations
import ru.velrefen.domain.models.AttachedFile
import ru.velrefen.domain.models.Invoice
import ru.velrefen.domain.models.Request
import ru.velrefen.domain.models.Service
import ru.velrefen.domain.models.adapter_items.AttachedFilesList
import ru.velrefen.domain.models.adapter_items.ContactPersonField
import ru.velrefen.domain.models.adapter_items.DeadlineDate
import ru.velrefen.domain.models.adapter_items.KppRequestDates
import ru.velrefen.domain.models.adapter_items.RequestAddress
import ru.velrefen.domain.models.adapter_items.RequestComment
import ru.velrefen.domain.models.adapter_items.RequestInfoControls
import ru.velrefen.domain.models.adapter_items.RequestItemsInfo
import ru.velrefen.domain.models.adapter_items.RequestMinInfo
import ru.velrefen.domain.models.adapter_items.RequestSubject

class RequestInfoController<V : RequestFullInfoViewOperations> : BaseController<V>(), RequestInfoControllerOperations<V> {
    private val requestModel: RequestModelOperations
    private val fileModel: FileModelOperations
    /**
     * Zero means no id has been set, and getRequestInfo then does nothing.
     */
    private var cachedRequestId: Long = 0
    /**
     * Assigned only in the getServiceFull callbacks, so showPayments and removeNotUploadedPhoto
     * need a completed load before they are called.
     */
    private lateinit var cachedRequest: Request
    private var newPhotoPath = ""

    override fun onTakeView(view: V, fromSaveInstanceState: Boolean) {
        super.onTakeView(view, fromSaveInstanceState)
    }


    override fun loadPage() {
        // A cached request with a detached view also falls through to a full network reload.
        if (this::cachedRequest.isInitialized && isViewAttached) {
            view?.hideLoading()
            view?.showRequest(createItemInfoList())
            view?.updateRequestInfo(cachedRequest)
            showPayments()
        } else {
            getRequestInfo()
        }
    }

    /**
     * The order of additions here is the order of rows on screen, and RequestInfoControls always
     * comes last.
     */
    private fun createItemInfoList(): List<Any> {
        val list = mutableListOf<Any>()

        val cachedRequest = cachedRequest!!
        list += RequestMinInfo(cachedRequest)
        if (LocalRepository.getInstance().isShowAddressInRequest) {
            // The address row needs both the item and its address to be present.
            if (cachedRequest.item != null && cachedRequest.item.address != null) {
                list += RequestAddress(cachedRequest.item.address.location)
            }
        }
        if (LocalRepository.getInstance().isShowSubjectInRequest) {
            val requestSubject = RequestSubject(cachedRequest)
            list += requestSubject
        }
        val srdt = cachedRequest.slotRegistrationDateTime
        if (srdt != null) {
            // Missing date or time parts become empty strings, so the row is still added whenever
            // the slot object exists.
            val srdtDate = srdt.date ?: ""
            val srdtFrom = srdt.from ?: ""
            val srdtTo = srdt.to ?: ""
            list += SlotRegistrationDateTimeItem(srdtDate, srdtFrom, srdtTo)
        }
        // Only reception requests get the dates row, followed by every transport and then every
        // visitor, in that order.
        if (cachedRequest.type == Request.Type.RECEPTION) {
            val kppRequestDates = KppRequestDates(cachedRequest)
            list += kppRequestDates
            list.addAll(cachedRequest.transports)
            list.addAll(cachedRequest.visitors)
        }

        val visibleFields = cachedRequest.visibleNotEmptyObjectDynamicFields.filterNotNull()
        if (!visibleFields.isEmpty()) {
            list.addAll(visibleFields)
        }

        // The deadline needs a date plus either the isMoe flag or the plan-date setting; for
        // example, isMoe false with the setting on still shows it.
        if (cachedRequest.deadlineDate != null && (isMoe() || LocalRepository.getInstance().isShowPlanDateDoneRequest)) {
            list += DeadlineDate(cachedRequest.deadlineDateObject)
        }

        // The contact row is added only when both the name and the phone are non-empty.
        if (!TextUtils.isEmpty(cachedRequest.contactPersonName) && !TextUtils.isEmpty(cachedRequest.contactPersonPhone)) {
            list += ContactPersonField(cachedRequest)
        }
        // The items row needs a service with a product name and a count of at least 1.
        if (cachedRequest.service != null
            && !TextUtils.isEmpty(cachedRequest.service.productName)
            && cachedRequest.serviceProductCount > 0) {
            list += RequestItemsInfo(cachedRequest)
        }
        if (LocalRepository.getInstance().isShowCommentInRequest && !TextUtils.isEmpty(cachedRequest.description)) {
            list += RequestComment(cachedRequest.description)
        }
        if (cachedRequest.files != null && cachedRequest.files.isNotEmpty()) {
            list += AttachedFilesList(cachedRequest.files, cachedRequest.files.size, true)
        }
        list += RequestInfoControls(cachedRequest)

        return list
    }


    override fun isMoe(): Boolean {
        return LocalRepository.getInstance().isMoe
    }

    override fun setRequestId(id: Long) {
        cachedRequestId = id
    }

    override fun downloadFile(url: String, fileName: String) {
        view?.showLoadingDialog()
        // Success hides the dialog only if the view is still attached; failure goes through
        // showLoadingError, which checks the same thing.
        fileModel.downloadFile(url, fileName,
                {
                    if (isViewAttached) {
                        view?.hideLoadingDialog()
                        view?.showAttachment(it)
                    }
                },
                {
                    showLoadingError(it.message)
                })
    }


    /**
     * Changes the cached file list in place, so the removal persists through later loadPage calls
     * that rebuild from the cache.
     */
    override fun removeNotUploadedPhoto(attachedPhotoFile: AttachedFile) {
        if (cachedRequest.files != null) {
            cachedRequest.files.remove(attachedPhotoFile)
            if (isViewAttached) {
                view?.showRequest(createItemInfoList())
            }
        }
    }

    override fun setNewPhotoPath(path: String) {
        newPhotoPath = path
    }

    override fun getNewPhotoPath(): String {
        return newPhotoPath
    }

    /**
     * Starts the chain request, then service, then invoices; the loading indicator shown here is
     * hidden at the end of that chain or on failure.
     */
    private fun getRequestInfo() {
        if (cachedRequestId != 0L) {
            view?.showLoading()
            requestModel.getRequestInfo(cachedRequestId, {
                getServiceFull(it)
            }, {
                if (isViewAttached) {
                    view?.hideLoading()
                }
                handleError(it)
            })
        }
    }

    private fun getServiceFull(request: Request) {
        // The Service returned on success is ignored. Both branches cache the request and continue
        // to invoices; they differ only in the active flag set on the request's service.
        ServiceModel().getServiceFullInfo(request.serviceId, { _: Service ->
            if (request.service != null) {
                request.service.setActive(true)
            }
            cachedRequest = request
            loadInvoices()
        }, { responseError: ModelError ->
            handleError(responseError, true, null)
            if (request.service != null) {
                request.service.setActive(false)
            }
            cachedRequest = request
            loadInvoices()
        })
    }

    private fun loadInvoices() {
        // On success the invoices replace the cached list before the screen is built, so
        // showPayments sees them.
        requestModel.getRequestInvoices(cachedRequest.id, { invoices: List<Invoice>, _: Boolean ->
            cachedRequest.invoices = ArrayList(invoices)
            if (isViewAttached) {
                view?.hideLoading()
                view?.showRequest(createItemInfoList())
                view?.updateRequestInfo(cachedRequest)
            }
            showPayments()
        }, { responseError: ModelError ->
            handleError(responseError, true, null)
            // The request is already cached at this point, so a later loadPage shows it from the
            // cache without invoices.
            showCachedRequestLoadingError(responseError.message)
        })
    }

    private fun showCachedRequestLoadingError(errorMessage: String) {
        if (isViewAttached) {
            view?.hideLoading()
            view?.showIconMessage(errorMessage)
        }
    }

    private fun showLoadingError(errorMessage: String) {
        if (isViewAttached) {
            view?.hideLoadingDialog()
            view?.showIconMessage(errorMessage)
        }
    }


    private fun showPayments() {
        // The payments section appears only when at least one invoice exists.
        if (cachedRequest.invoices != null && cachedRequest.invoices.isNotEmpty()) {
            view?.showPayments(cachedRequest)
        }
    }

    init {
        requestModel = RequestModel()
        fileModel = FileModel()
    }
}
