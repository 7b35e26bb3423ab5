/*
 * Drives the screen that builds and submits a new service request, keeping one Request object that
 * the service, the address, attachments, dynamic fields and an optional calendar slot are all
 * written into. Startup begins in onTakeView, which loads properties, the profile and
 * configuration items side by side. The service is loaded only after the configuration-items
 * callback returns, whether it succeeds or fails. It is found by id or by system name, then time
 * slots are fetched when the service uses a calendar, and finally the form is drawn and the debtor
 * check runs. User actions change newRequest and redraw it through showViewRequestInfo, and the
 * loading flags kept on newRequest let a restored view reopen its progress dialog.
 */
package ru.velrefen.app.screens.requests.new_request

import android.net.Uri
import java.util.Calendar
import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.app.screens._base.controller.BaseController
import ru.velrefen.data.LocalRepository
import ru.velrefen.data.ModelError
import ru.velrefen.data.models.ConfigurationItemInfoModel
import ru.velrefen.data.models.PropertiesModel
import ru.velrefen.data.models.RequestModel
import ru.velrefen.data.models.ServiceModel
import ru.velrefen.data.models.UserModel
import ru.velrefen.domain.models.AttachedFile
import ru.velrefen.domain.models.ConfigurationItem
import ru.velrefen.domain.models.DateRequest
import ru.velrefen.domain.models.DatesTimeSlot
import ru.velrefen.domain.models.ObjectDynamicField
import ru.velrefen.domain.models.Properties
import ru.velrefen.domain.models.Request
import ru.velrefen.domain.models.Service
import ru.velrefen.domain.models.TimeSlot
import ru.velrefen.domain.models.user.UserInfo
import ru.velrefen.helpers.AnalyticsHelper
import ru.velrefen.helpers.StringsHelper
import ru.velrefen.modern.helpers.DatesHelper

/**
 * newRequest is a val that is never replaced, so getRequest and closeWithSuccess hand the view the
 * same object this controller keeps editing.
 */
class NewRequestController<V : NewRequestViewOperations> : BaseController<V>(), NewRequestControllerOperations<V> {
    private var source: String? = null
    /**
     * -1 means no id was given; loadService then falls back to systemServiceName, and
     * showRequestInfo skips the debtor check.
     */
    private var serviceId = -1L
    private var systemServiceName: String? = null
    private val newRequest = Request()
    private var service: Service? = null
    private var newPhotoPath: String? = null
    /**
     * Set by setLastClickedDynamicImage before an image is picked; addDynamicPhoto writes the
     * picked file into this field object.
     */
    private var lastClickedDynamicImage: ObjectDynamicField? = null
    private lateinit var properties: Properties

    private val requestModel = RequestModel()
    private val propertiesModel = PropertiesModel()
    private val serviceModel = ServiceModel()
    /**
     * Address for the request: setAddress fills it, otherwise the basic item from
     * loadConfigurationItem does, and initRequest copies it into newRequest.item.
     */
    private var cachedConfigurationItem: ConfigurationItem? = null
    private var userInfo: UserInfo? = null
    /**
     * Six months of slots from loadCalendar; the current date and time picks are read when a
     * calendar request is submitted.
     */
    private var timeSlots: List<DatesTimeSlot>? = null
    private var currentDatesTimeSlot: DatesTimeSlot? = null
    private var currentTimeSlot: TimeSlot? = null
    private val maxFilesCount = MAX_FILE_COUNT

    private val configurationItemInfoModel = ConfigurationItemInfoModel()

    /**
     * Only the configuration-items callback continues the chain into initLoadingService, so the
     * service is never loaded before the address is known.
     */
    override fun onTakeView(view: V, fromSaveInstanceState: Boolean) {
        super.onTakeView(view, fromSaveInstanceState)
        // properties is lateinit and is only assigned in this callback. The service flow may reach
        // showRequestInfo first, so the contact person is set here too and the form is redrawn.
        propertiesModel.getProperties({
            properties = it
            newRequest.isShowContactPerson = it.isContactPersonActive
            if (newRequest.service != null) showViewRequestInfo()
        }, {
            handleError(it, true, null)
        })

        loadProfile()
        loadConfigurationItem()
    }

    /**
     * A request that already has a service is only redrawn, not fetched again; restore dialogs are
     * reopened in both cases.
     */
    private fun initLoadingService() {
        if (newRequest.service == null) {
            loadService()
        } else {
            showRequestInfo()
        }

        initIsRestoring()
    }

    private fun loadConfigurationItem() {
        configurationItemInfoModel.loadConfigurationItems({
            // The basic item is used only when setAddress gave nothing, so an address chosen by
            // the caller is kept.
            if (cachedConfigurationItem == null) {
                cachedConfigurationItem = it.basicConfigurationItem
                newRequest.item = cachedConfigurationItem
            }
            initLoadingService()
        }, {
            // A failed load still continues to the service, leaving newRequest.item as setAddress
            // or earlier code left it.
            handleError(it)
            initLoadingService()
        })
    }

    /**
     * Reopens the progress dialogs for work that was still in flight when the view was recreated,
     * using the flags saved on newRequest.
     */
    private fun initIsRestoring() {
        if (isRestoring) {
            if (newRequest.isCreationLoading) {
                showNewRequestLoading()
            }

            if (newRequest.isPhotosLoading) {
                view?.showLoadingDialog(App.context.getString(R.string.request_photos_sending))
            }
        }
    }

    /**
     * The third component of the user info is the debtor info; only a debtor whose service blocks
     * debtors gets showDebtInfo, and every other case, including no debtor info, reveals the form.
     */
    private fun loadUserInfo(isBlokedForDebtors: Boolean) {
        UserModel().getUserInfo({ (_, _, debtorInfo) ->
            if (debtorInfo != null) {
                debtorInfo.apply {
                    if (isDebtor && isBlokedForDebtors) {
                        view?.showDebtInfo()
                    } else {
                        view?.setVisibleScreen()
                    }
                }
            } else {
                view?.setVisibleScreen()
            }

            // Runs after each success branch; on failure only handleError is called.
            view?.hideLoadingDialog()
        }, {
            handleError(it)
        })
    }

    /**
     * Fetches the service again to read isBlockedForDebtors; comparing with true makes a null flag
     * count as not blocked.
     */
    private fun checkServiceEnabled() = serviceModel.getServiceFullInfo(
            serviceId,
            { loadUserInfo(it.isBlockedForDebtors == true) },
            { handleError(it) }
    )

    private fun loadProfile() = UserModel().getUserInfo({
        userInfo = it
    }, { handleError(it, true, null) })

    override fun setSource(source: String) {
        this.source = source
    }

    override fun setServiceId(serviceId: Long) {
        this.serviceId = serviceId
    }

    override fun setSystemServiceName(serviceName: String) {
        systemServiceName = serviceName
    }

    /**
     * A null address is ignored, so an address cached earlier stays in place.
     */
    override fun setAddress(address: ConfigurationItem?) {
        if (address != null) {
            cachedConfigurationItem = address
        }
    }

    /**
     * The picked date is formatted with DatesHelper.getSimple and compared with each slot's date;
     * a match selects that day and its first time and redraws the calendar, and no match leaves
     * the selection and the view as they were.
     */
    override fun setSelectDate(year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val day = DatesHelper.getSimple(year, monthOfYear, dayOfMonth)

        timeSlots?.let { slotList ->
            for (datesTimeSlot in slotList) {
                if (datesTimeSlot.date == day) {
                    currentDatesTimeSlot = datesTimeSlot
                    currentTimeSlot = datesTimeSlot.times!![0]
                    view!!.initCalendar(timeSlots ?: ArrayList(), currentDatesTimeSlot, currentTimeSlot)
                }
            }
        }
    }

    override fun setSelectTime(timeSlot: TimeSlot) {
        currentTimeSlot = timeSlot
        view!!.initCalendar(timeSlots ?: ArrayList(), currentDatesTimeSlot, currentTimeSlot)
    }

    /**
     * Relies on initRequest having set request.service; calendar services show the form only after
     * their slots arrive.
     */
    private fun checkCalendar(request: Request) {
        if (request.service!!.isWithCalendar) {
            loadCalendar(request.serviceId)
        } else {
            showRequestInfo()
        }
    }

    /**
     * The order is a cached service, then an id, then a system name; with none of them nothing is
     * loaded and no dialog is shown.
     */
    private fun loadService() {
        if (service == null) {
            if (serviceId != -1L) {
                if (isViewAttached) {
                    view?.showLoadingDialog()
                }

                loadServiceInfoById()
            } else if (!systemServiceName.isNullOrEmpty()) {
                if (isViewAttached) {
                    view?.showLoadingDialog()
                }

                loadServiceInfoByName()
            }
        } else {
            initRequest(service!!)

            checkCalendar(newRequest)
        }
    }

    /**
     * Both loaders store the service and then run the same initRequest and checkCalendar path.
     */
    private fun loadServiceInfoById() {
        serviceModel.getServiceFullInfo(
                serviceId,
                {
                    service = it
                    initRequest(service!!)

                    checkCalendar(newRequest)
                },
                { handleError(it) }
        )
    }

    private fun loadServiceInfoByName() {
        serviceModel.getSystemServiceInfo(
                systemServiceName!!,
                {
                    service = it
                    initRequest(service!!)

                    checkCalendar(newRequest)
                },
                { handleError(it) }
        )
    }

    /**
     * Sets the contact-person flag only once properties has loaded; when properties arrive later,
     * the callback in onTakeView sets it instead.
     */
    private fun showRequestInfo() {
        if (this::properties.isInitialized) newRequest.isShowContactPerson = properties.isContactPersonActive
        if (isViewAttached) {
            view?.hideLoadingDialog()
            showViewRequestInfo()

            // With an id, the form is revealed later by loadUserInfo after the debtor check; with
            // only a system name it is revealed here at once.
            if (serviceId != -1L) {
                checkServiceEnabled()
            } else {
                view?.setVisibleScreen()
            }
        }

        // Sent even when no view is attached; it needs newRequest.service to be set whenever
        // source matches a known value.
        sendOpenRequestToGA()
    }

    /**
     * A request that has a parent request gets the revision message, and any other request gets
     * the plain sending message.
     */
    private fun showNewRequestLoading() {
        if (newRequest.parentRequestId == null) {
            view?.showLoadingDialog(App.context.getString(R.string.request_sending))
        } else {
            view?.showLoadingDialog(App.context.getString(R.string.sending_to_revision))
        }
    }

    /**
     * Copies the service into the request, builds its dynamic fields and then validates them, so
     * the validation sees the fields just built.
     */
    private fun initRequest(service: Service) {
        newRequest.subject = service.name
        newRequest.service = service
        newRequest.serviceId = service.id
        newRequest.serviceName = service.name
        newRequest.price = service.price

        newRequest.createDynamicFieldsFromService()
        newRequest.validateRequestDynamicFields()

        // The address may still be null here if none was given and the basic item did not load.
        newRequest.item = cachedConfigurationItem
    }

    override fun setSubject(subject: String) {
        newRequest.subject = subject
    }

    override fun setParentRequestId(parentRequestId: Int) {
        newRequest.parentRequestId = parentRequestId
    }

    override fun addPhoto(uri: Uri) {
        // Only newRequest.files is counted here, and a null list counts as not full.
        if (newRequest.files?.size == MAX_FILE_COUNT) {
            view!!.showAddPhotoError()
        } else {
            // One random name from the uri is stored as both fileName and value of the attachment.
            val file = AttachedFile(uri)
            file.fileName = StringsHelper.generateRandomFileName(uri)
            file.value = file.fileName
            newRequest.addPhoto(file)
            showViewRequestInfo()
        }
    }

    override fun addFile(uri: Uri) {
        // Uses the same limit as addPhoto: with five entries in newRequest.files the error is
        // shown instead of adding.
        if (newRequest.files?.size == MAX_FILE_COUNT) {
            view!!.showAddPhotoError()
        } else {
            val file = AttachedFile(uri)
            file.fileName = StringsHelper.generateRandomFileName(uri)
            file.value = file.fileName
            newRequest.addFile(file)
            showViewRequestInfo()
        }
    }

    /**
     * Without a clicked field the picked uri is dropped; otherwise the file and its name go into
     * that field object, not into newRequest's file lists.
     */
    override fun addDynamicPhoto(uri: Uri) {
        if (lastClickedDynamicImage != null) {
            val file = AttachedFile(uri)
            file.fileName = StringsHelper.generateRandomFileName(uri)

            lastClickedDynamicImage?.attachedPhotoFile = file
            lastClickedDynamicImage?.value = file.fileName

            if (isViewAttached) {
                view?.updateObjectDynamicField(lastClickedDynamicImage)
            }
        }
    }

    /**
     * newRequest.files is checked before textFiles, and a file found in neither is ignored; the
     * view is not redrawn here.
     */
    override fun removePhoto(attachedPhotoFile: AttachedFile) {
        if (newRequest.files?.contains(attachedPhotoFile) == true) {
            newRequest.removePhoto(attachedPhotoFile)
        } else if (newRequest.textFiles?.contains(attachedPhotoFile) == true) {
            newRequest.removeFile(attachedPhotoFile)
        }
    }

    /**
     * The address is passed to the view only when the repository's isMoe flag is set; otherwise
     * the view gets null.
     */
    private fun showViewRequestInfo() = if (LocalRepository.getInstance().isMoe) {
        view?.showRequestInfo(newRequest, cachedConfigurationItem)
    } else {
        view?.showRequestInfo(newRequest, null)
    }

    override fun getAddedPhotosCount(): Int {
        return newRequest.addedFilesCount
    }

    override fun setNewPhotoPath(path: String) {
        newPhotoPath = path
    }

    override fun setLastClickedDynamicImage(objectDynamicField: ObjectDynamicField) {
        lastClickedDynamicImage = objectDynamicField
    }

    /**
     * Only the changed field is redrawn, not the whole form.
     */
    override fun removeDynamicImage(objectDynamicField: ObjectDynamicField) {
        objectDynamicField.attachedPhotoFile = null
        if (isViewAttached) {
            view!!.updateObjectDynamicField(objectDynamicField)
        }
    }

    override fun getNewPhotoPath(): String {
        return newPhotoPath ?: ""
    }

    override fun getRequest(): Request {
        return newRequest
    }

    /**
     * Analytics goes first because it reads the service; isCreationLoading is set before sending
     * so that a restore during the request reopens the dialog.
     */
    override fun createRequest(itemsCount: Int) {
        sendOrderRequestToGA()

        showNewRequestLoading()
        newRequest.isCreationLoading = true
        newRequest.serviceProductCount = itemsCount

        createRequestWithPhotos()
    }

    private fun createRequestWithPhotos() {
        //заявка с привязкой к календарю
        if (newRequest.service!!.isWithCalendar) {
            // The slot form is built only for calendar services; other services leave
            // slotReservationForm as it was.
            if (currentDatesTimeSlot != null || currentTimeSlot != null) {
                val date = currentDatesTimeSlot!!.date
                val from = currentTimeSlot!!.from
                val to = currentTimeSlot!!.to
              val params= DateRequest(date, from, to)
                newRequest.slotReservationForm = params
            } else {
                newRequest.slotReservationForm = null
            }
        }

        // On success the bonus URL is kept for showAdvertisement, and the dialog is closed and the
        // button re-enabled only when a view is attached.
        requestModel.createRequest(newRequest, {
            newRequest.setPhotosLoading(false)

            bonusBeforePayServiceUrl = it?.bonusBeforePayInfo?.url
            newRequest.bonusBeforePayInfo = it?.bonusBeforePayInfo

            if (isViewAttached) {
                view?.hideLoadingDialog()
                view?.closeWithSuccess(it)
                view?.setSendButtonEnabled(true)
            }
        }, {
            // Clearing isCreationLoading stops a later restore from showing the sending dialog
            // again.
            handleError(it, true, null)
            newRequest.isCreationLoading = false

            if (isViewAttached) {
                readCreatingRequestError(it)
                view?.setSendButtonEnabled(true)
            }
        })
    }

    /**
     * Code -12 closes the screen as a success with the local request, 400 and 403 show the
     * server's message, and any other code asks whether to repeat, using dialog id 1212.
     */
    private fun readCreatingRequestError(responseError: ModelError) {
        when (responseError.code) {
            -12 -> view?.closeWithSuccess(newRequest)
            400, 403 -> view?.showIconMessage(responseError.errorMessage)
            else -> view?.showYesNoDialog(
                    App.context.getString(R.string.repeat_request_creation),
                    App.context.getString(R.string.yes),
                    App.context.getString(R.string.no),
                    1212
            )
        }
    }

    /**
     * Only the four known source values send an event, each labelled with the service name; a
     * null, empty or unknown source sends nothing.
     */
    private fun sendOpenRequestToGA() {
        if (!source.isNullOrEmpty()) {
            when (source) {
                "SOURCE_SERVICES_LIST" -> AnalyticsHelper.sendEvent(
                        "\u041a\u0430\u0442\u0430\u043b\u043e\u0433 \u0443\u0441\u043b\u0443\u0433",
                        "service_catalog: \u041f\u0435\u0440\u0435\u0445\u043e\u0434 \u043d\u0430 \u043e\u0444\u043e\u0440\u043c\u043b\u0435\u043d\u0438\u0435 \u0437\u0430\u044f\u0432\u043a\u0438 \u0438\u0437 \u043a\u0430\u0442\u0430\u043b\u043e\u0433\u0430 \u0443\u0441\u043b\u0443\u0433",
                        newRequest.service!!.name
                )

                "SOURCE_SEARCH" -> AnalyticsHelper.sendEvent(
                        "\u041a\u0430\u0442\u0430\u043b\u043e\u0433 \u0443\u0441\u043b\u0443\u0433",
                        "service_search: \u041f\u0435\u0440\u0435\u0445\u043e\u0434 \u043d\u0430 \u043e\u0444\u043e\u0440\u043c\u043b\u0435\u043d\u0438\u0435 \u0437\u0430\u044f\u0432\u043a\u0438 \u0438\u0437 \u043f\u043e\u0438\u0441\u043a\u0430 \u0443\u0441\u043b\u0443\u0433\u0438",
                        newRequest.service!!.name
                )

                "SOURCE_MAIN" -> AnalyticsHelper.sendEvent(
                        "\u0413\u043b\u0430\u0432\u043d\u044b\u0439 \u044d\u043a\u0440\u0430\u043d",
                        "main_popular: \u041f\u0435\u0440\u0435\u0445\u043e\u0434 \u043d\u0430 \u043e\u0444\u043e\u0440\u043c\u043b\u0435\u043d\u0438\u0435 \u0437\u0430\u044f\u0432\u043a\u0438 \u043f\u043e \u043f\u043e\u043f\u0443\u043b\u044f\u0440\u043d\u043e\u0439 \u0443\u0441\u043b\u0443\u0433\u0435",
                        newRequest.service!!.name
                )

                "SOURCE_NEWS" -> AnalyticsHelper.sendEvent(
                        "\u041c\u0435\u043d\u044e '\u041d\u043e\u0432\u043e\u0441\u0442\u0438'",
                        "news_additional: \u041f\u0435\u0440\u0435\u0445\u043e\u0434 \u043a \u043e\u0444\u043e\u0440\u043c\u043b\u0435\u043d\u0438\u044e \u0437\u0430\u044f\u0432\u043a\u0438 \u043f\u043e \u0414\u0423",
                        newRequest.service!!.name
                )
            }
        }
    }

    private fun sendOrderRequestToGA() {
        // A price of 0 or less takes the free-service branch; exactly one price event is sent
        // before the source event.
        if (newRequest.service!!.price > 0) {
            AnalyticsHelper.sendEvent(
                    "\u041a\u0430\u0442\u0430\u043b\u043e\u0433 \u0443\u0441\u043b\u0443\u0433",
                    "service_is_free: \u041e\u0444\u043e\u0440\u043c\u043b\u0435\u043d\u0430 \u0437\u0430\u044f\u0432\u043a\u0430 \u043d\u0430 \u043f\u043b\u0430\u0442\u043d\u0443\u044e \u0443\u0441\u043b\u0443\u0433\u0443",
                    newRequest.service!!.name
            )
        } else {
            AnalyticsHelper.sendEvent(
                    "\u041a\u0430\u0442\u0430\u043b\u043e\u0433 \u0443\u0441\u043b\u0443\u0433",
                    "service_is_free: \u041e\u0444\u043e\u0440\u043c\u043b\u0435\u043d\u0430 \u0437\u0430\u044f\u0432\u043a\u0430 \u043d\u0430 \u0431\u0435\u0441\u043f\u043b\u0430\u0442\u043d\u0443\u044e \u0443\u0441\u043b\u0443\u0433\u0443",
                    newRequest.service!!.name
            )
        }

        if (!source.isNullOrEmpty()) {
            when (source) {
                "SOURCE_SERVICES_LIST" -> AnalyticsHelper.sendEvent(
                        "\u041a\u0430\u0442\u0430\u043b\u043e\u0433 \u0443\u0441\u043b\u0443\u0433",
                        "service_catalog: \u041e\u0444\u043e\u0440\u043c\u043b\u0435\u043d\u0438\u0435 \u0443\u0441\u043b\u0443\u0433\u0438 \u0438\u0437 \u043a\u0430\u0442\u0430\u043b\u043e\u0433\u0430",
                        newRequest.service!!.name
                )

                "SOURCE_SEARCH" -> AnalyticsHelper.sendEvent(
                        "\u041a\u0430\u0442\u0430\u043b\u043e\u0433 \u0443\u0441\u043b\u0443\u0433",
                        "service_search: \u041e\u0444\u043e\u0440\u043c\u043b\u0435\u043d\u0438\u0435 \u0443\u0441\u043b\u0443\u0433\u0438 \u0438\u0437 \u043f\u043e\u0438\u0441\u043a\u0430",
                        newRequest.service!!.name
                )

                "SOURCE_MAIN" -> AnalyticsHelper.sendEvent(
                        "\u0413\u043b\u0430\u0432\u043d\u044b\u0439 \u044d\u043a\u0440\u0430\u043d",
                        "main_popular: \u041e\u0444\u043e\u0440\u043c\u043b\u0435\u043d\u0438\u0435 \u043f\u043e\u043f\u0443\u043b\u044f\u0440\u043d\u043e\u0439 \u0443\u0441\u043b\u0443\u0433\u0438",
                        newRequest.service!!.name
                )

                "SOURCE_NEWS" -> AnalyticsHelper.sendEvent(
                        "\u041c\u0435\u043d\u044e '\u041d\u043e\u0432\u043e\u0441\u0442\u0438'",
                        "news_additional: \u041e\u0444\u043e\u0440\u043c\u043b\u0435\u043d\u0430 \u0437\u0430\u044f\u0432\u043a\u0430 \u043f\u043e \u0414\u0423",
                        newRequest.service!!.name
                )
            }
        }
    }


    /**
     * The window runs from today to six months ahead; opened on 10 January, it asks for slots
     * through 10 July, both dates formatted by DatesHelper.
     */
    private fun loadCalendar(serviceId: Long) {
        val dayFrom = Calendar.getInstance()
        val dayTo = Calendar.getInstance()
        dayTo.add(Calendar.MONTH, 6)

        val from = DatesHelper.getDateForRequestDetail(dayFrom.time)
        val to = DatesHelper.getDateForRequestDetail(dayTo.time)

        serviceModel.getTimeSlots(serviceId, from, to, {
            timeSlots = it

            // The form is drawn before a slot is picked, so the calendar is initialised on an
            // attached view.
            showRequestInfo()

            // The first day with a non-empty time list is preselected with its first time; days
            // with null or empty times are skipped, and if every day is empty no calendar is drawn
            // here.
            for (datesTimeSlot in it) {
                if (datesTimeSlot.times != null && datesTimeSlot.times!!.isNotEmpty()) {
                    currentDatesTimeSlot = datesTimeSlot
                    currentTimeSlot = datesTimeSlot.times!![0]

                    view?.initCalendar(timeSlots ?: ArrayList(), datesTimeSlot, currentTimeSlot)
                    break
                }
            }

            // With no slots at all, the calendar gets a placeholder day at the start date, no
            // times and no picked time.
            if (it.isEmpty()) {
                view?.initCalendar(timeSlots ?: ArrayList(), DatesTimeSlot(from, arrayListOf()), null)
            }
        }, {
            handleError(it)
        })
    }

    /**
     * Filled only by a successful createRequest; before that, showAdvertisement does nothing.
     */
    private var bonusBeforePayServiceUrl: String? = null

    /**
     * The URL is shown only when it is neither null nor empty.
     */
    override fun showAdvertisement() {
        if (bonusBeforePayServiceUrl.isNullOrEmpty().not()) {
            view?.showMustUrl(bonusBeforePayServiceUrl)
        }
    }

    /**
     * Returns the same limit that addPhoto and addFile check against.
     */
    override fun getMaxCountFile(): Int {
        return maxFilesCount
    }

    companion object {
        private const val MAX_FILE_COUNT = 5
    }
}
