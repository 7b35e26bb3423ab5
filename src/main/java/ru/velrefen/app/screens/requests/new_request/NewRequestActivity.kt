/*
 * Runs the screen for composing and sending a new request. onCreate either restores a
 * NewRequestController kept by StateSaver or builds one from the intent extras, then attaches this
 * activity as its view. The controller then drives the screen through the NewRequestViewOperations
 * callbacks, such as showRequestInfo and initCalendar. showRequestInfo turns the Request into a
 * flat item list for NewRequestAdapter, and the adapter's listeners send clicks back here and on
 * to the controller. Adding media runs from a permission request to onRequestPermissionsResult,
 * then a MediaHelper picker, then onActivityResult, with codes 1206, 1218 and 1256 linking the
 * stages. After creation, a success dialog offers navigation chosen by EXTRA_START_SOURCE.
 */
package ru.velrefen.app.screens.requests.new_request

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.app.screens._base.AppActivity
import ru.velrefen.app.screens._base.ui.StateSaver
import ru.velrefen.app.screens._base.ui.dialog.YesNoDialog
import ru.velrefen.app.screens.main.MainActivity
import ru.velrefen.app.screens.requests.new_request.view_holders.DateTimeItem
import ru.velrefen.app.screens.requests.new_request.view_holders.FileLineViewHolder
import ru.velrefen.app.screens.requests.new_request.view_holders.NewRequestAdapter
import ru.velrefen.app.screens.requests.new_request.view_holders.NewRequestDateViewHolder
import ru.velrefen.app.screens.requests.new_request.view_holders.PhotosLineViewHolder
import ru.velrefen.app.screens.requests.new_request.view_holders.RequestPhotoViewHolder
import ru.velrefen.app.screens.services.details.ServiceInfoActivity
import ru.velrefen.app.screens.time_picker.TimeSlotPickerActivity
import ru.velrefen.app.widgets.ItemsCounterView
import ru.velrefen.app.widgets.NavigationSections
import ru.velrefen.data.LocalRepository
import ru.velrefen.domain.models.AttachedFile
import ru.velrefen.domain.models.ConfigurationItem
import ru.velrefen.domain.models.DatesTimeSlot
import ru.velrefen.domain.models.ObjectDynamicField
import ru.velrefen.domain.models.Request
import ru.velrefen.domain.models.Service
import ru.velrefen.domain.models.TimeSlot
import ru.velrefen.domain.models.adapter_items.AttachedFilesList
import ru.velrefen.domain.models.adapter_items.ContactPersonField
import ru.velrefen.domain.models.adapter_items.RequiredMessage
import ru.velrefen.helpers.AnalyticsHelper
import ru.velrefen.helpers.MediaHelper
import ru.velrefen.helpers.ScreensHelper
import ru.velrefen.helpers.StringsHelper
import ru.velrefen.helpers.analytics.AppEvent
import ru.velrefen.modern.helpers.DatesHelper
import ru.velrefen.utils.requestPermissionList
import ru.velrefen.utils.showNoAccess

open class NewRequestActivity : AppActivity(),
    NewRequestViewOperations,
    YesNoDialog.DialogOkListener,
    YesNoDialog.DialogCancelListener,
    PhotosLineViewHolder.OnPhotoClickListener,
    FileLineViewHolder.OnFileClickListener,
    RequestPhotoViewHolder.OnPhotoRemoveClickListener,
    RequestSuccessDialog.SuccessDialogReturnListener,
    RequestSuccessDialog.SuccessDialogShowRequestListener,
    RequestSuccessDialog.DismissDialog {


    // WRITE_EXTERNAL_STORAGE is only requested below Android 10
    private val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        /**
         * The same array goes to requestPermissionList and showNoAccess.
         * onRequestPermissionsResult checks only result indexes 0 and 1: READ_EXTERNAL_STORAGE,
         * then CAMERA on Q and above or WRITE_EXTERNAL_STORAGE below.
         */
        arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
    else
        arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
    /**
     * Assigned once in onCreate, either restored from stateSaver or built by initController, and
     * stored back under TAG in onDestroy.
     */
    private lateinit var controller: NewRequestControllerOperations<NewRequestViewOperations>

    /**
     * Created on first use in initRecyclerView, which runs before anything else in onCreate
     * touches the adapter.
     */
    private val adapter by lazy { NewRequestAdapter(layoutInflater) }
    /**
     * Created in onCreate from the fragment manager and keyed by TAG; it carries the controller
     * across activity recreation.
     */
    private var stateSaver: StateSaver<NewRequestControllerOperations<NewRequestViewOperations>>? =
        null
    private lateinit var sendRequestButton: Button
    private lateinit var offerLink: TextView
    private lateinit var itemsCounterView: ItemsCounterView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initToolbarButtons()
        initRecyclerView()

        // The content stays hidden until the controller calls setVisibleScreen.
        findViewById<View>(R.id.screenNewRequest).visibility =
            View.INVISIBLE

        sendRequestButton = findViewById(R.id.send_request_button)
        offerLink = findViewById(R.id.contract_offer_text)
        itemsCounterView = findViewById(R.id.items_counter)


        stateSaver = StateSaver(supportFragmentManager)
        // On a fresh start nothing is stored under TAG, so initController reads the extras. On
        // recreation the controller saved in onDestroy is reused with its state.
        if (!this::controller.isInitialized) {
            if (stateSaver!![TAG] != null) {
                controller = stateSaver!![TAG]!!
            } else {
                initController()
            }
        }

        // Runs on both paths, so a restored controller also gets the address from the current
        // intent. For a fresh controller this repeats the call made in initController.
        controller.setAddress(intent.getParcelableExtra(ServiceInfoActivity.EXTRA_ADDRESS))
        // The flag is true only when the activity is being recreated from saved state.
        controller.onTakeView(this, savedInstanceState != null)

        AnalyticsHelper.sendScreenEvent("\u041d\u043e\u0432\u0430\u044f \u0437\u0430\u044f\u0432\u043a\u0430")

    }

    private fun initRecyclerView() {
        val listView = findViewById<RecyclerView>(R.id.request_info_list)
        val linearLayoutManager = LinearLayoutManager(App.getContext())
        listView.layoutManager = linearLayoutManager
        adapter.setOnPhotoClickListener(this)
        adapter.setOnFileClickListener(this)
        // Removal goes through onRemoveClicked, which updates the controller and then redraws the
        // whole list.
        adapter.setOnPhotoRemoveClickListener { onRemoveClicked(it) }
        // Any edit reported by the adapter only refreshes its button state and does not reach the
        // controller.
        adapter.setOnNewRequestChangeListener {onNewRequestChanged() }
        // These three listeners open the matching pickers, write the chosen value into the field
        // and redraw that field.
        adapter.setObjectDynamicDateFieldClickListener{ onObjectDynamicDateFieldClicked(it) }
        adapter.setObjectDynamicTimeFieldClickListener{ onObjectDynamicTimeFieldClicked(it) }
        adapter.setObjectDynamicDateTimeFieldClickListener{ onObjectDynamicDateTimeFieldClicked(it) }
        adapter.setOnDynamicImageAddClickListener{ onDynamicImageAddClicked(it) }
        adapter.setOnDynamicImageRemoveClickListener{ onDynamicImageRemoveClicked(it) }
        adapter.setFragmentActivity(this)
        // The date chosen in the date view holder goes straight to controller.setSelectDate.
        adapter.setOnDateSelectListener(object :
            NewRequestDateViewHolder.OnDateSelectListener {
            override fun onDateSelect(year: Int, monthOfYear: Int, dayOfMonth: Int) {
                setSelectDate(year, monthOfYear, dayOfMonth)
            }
        })
        listView.adapter = adapter
    }

    private fun setSelectDate(year: Int, monthOfYear: Int, dayOfMonth: Int) {
        controller.setSelectDate(year,monthOfYear , dayOfMonth)
    }

    override fun setVisibleScreen() {
        findViewById<View>(R.id.screenNewRequest).visibility =
            View.VISIBLE
    }

    /**
     * Any old DateTimeItem is removed, and the new one is put at index 1, right after the Request
     * item that showRequestInfo places at index 0. The items list must already hold at least one
     * entry. filterNotNull drops null entries from the slot list.
     */
    override fun initCalendar(timeSlots: MutableList<DatesTimeSlot>, datesTimeSlot: DatesTimeSlot?, timeSlot: TimeSlot?) {
        adapter.removeItemsByType(DateTimeItem::class.java)
        adapter.items.add(
            1, DateTimeItem(
                timeSlots.filterNotNull(),
                datesTimeSlot, timeSlot
            )
        )
        // A full redraw is used because the insert shifts the position of every later item.
        adapter.notifyDataSetChanged()
    }

    override fun setSendButtonEnabled(enabled: Boolean) {
        sendRequestButton.isEnabled = enabled
    }

    override fun showMustUrl(url: String?) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK })
    }

    override fun onStart() {
        super.onStart()
        // IS_ACTIVE is a companion flag shared by all instances; it is true only between onStart
        // and onStop.
        IS_ACTIVE = true
    }

    override fun onStop() {
        super.onStop()

        IS_ACTIVE = false

    }





    /**
     * The close button is looked up with a safe call, so a layout without it gets no listener.
     * Closing sends the cancel event and finishes with RESULT_CANCELED.
     */
    private fun initToolbarButtons() {
        val closeButton = findViewById<View>(R.id.close_button)
        closeButton?.setOnClickListener {
            AnalyticsHelper.trackEvent(AppEvent.ServiceCancel())
            setResult(RESULT_CANCELED)
            finish()
        }

    }

    private fun initController() {
        controller = NewRequestController()
        // A missing source is passed on as an empty string.
        controller.setSource(intent.getStringExtra(EXTRA_START_SOURCE)?:"")
        controller.setAddress(intent.getParcelableExtra(ServiceInfoActivity.EXTRA_ADDRESS))
        // The subject defaults to the repository setting; the common-questions service can turn it
        // off below.
        adapter.showSubject = LocalRepository.getInstance().isShowSubjectInRequest
        // The default is -1, so a missing extra or any negative id takes the system-service-name
        // path. That path needs EXTRA_SYSTEM_SERVICE_NAME to be present.
        val serviceId = intent.getLongExtra(EXTRA_SERVICE_ID, -1)
        if (serviceId < 0) {
            val systemServiceName = intent.getStringExtra(EXTRA_SYSTEM_SERVICE_NAME)
            controller.setSystemServiceName(systemServiceName!!)
            // The name is compared with the common_questions string, ignoring case.
            if (App.getContext().getString(R.string.common_questions).equals(systemServiceName, true)) {
                adapter.showSubject = false
            }
        } else {
            controller.setServiceId(serviceId)
        }
        intent?.apply {
            // The Long extra is cut to Int, and -1 becomes null. For example, 42L gives 42, while
            // a missing extra gives -1 and then null, so setParentRequestId is skipped.
            val id = getLongExtra(EXTRA_PARENT_REQUEST_ID, -1L).toInt().let { if (it == -1) {
                null
            } else { it } }

           getStringExtra(EXTRA_SUBJECT)?.let { controller.setSubject(it) }

            id?.let {
                controller.setParentRequestId(it)
            }
        }
    }

    override fun updateObjectDynamicField(objectDynamicField: ObjectDynamicField?) {
        adapter.updateObjectDynamicField(objectDynamicField)
    }

    override fun showDebtInfo(){
        showAlertDialogBlockedService(true)
    }

    /**
     * The time picker opens only from the date callback, so the field gets its date and time
     * together in a single setDateTimeValue call.
     */
    private fun onObjectDynamicDateTimeFieldClicked(objectDynamicField: ObjectDynamicField) {
        DatesHelper.showDatePicker(this){ _, year, monthOfYear, dayOfMonth ->
            DatesHelper.showTimePicker(this) { view, hourOfDay, minute ->
                objectDynamicField.setDateTimeValue(year, monthOfYear, dayOfMonth, hourOfDay, minute)
                adapter.updateObjectDynamicField(objectDynamicField)
            }
        }

    }

    private fun onObjectDynamicTimeFieldClicked(objectDynamicField: ObjectDynamicField) {
        DatesHelper.showTimePicker(this) { view, hourOfDay, minute ->
            objectDynamicField.setTimeValue(hourOfDay, minute)
            adapter.updateObjectDynamicField(objectDynamicField)
        }
    }

    private fun onObjectDynamicDateFieldClicked(objectDynamicField: ObjectDynamicField) {
        DatesHelper.showDatePicker(this){ view, year, monthOfYear, dayOfMonth ->
            objectDynamicField.setDateValue(year, monthOfYear, dayOfMonth)
            adapter.updateObjectDynamicField(objectDynamicField)
        }

    }

    private fun onDynamicImageAddClicked(objectDynamicField: ObjectDynamicField?) {
        // The field is stored in the controller before permissions are asked. When the image comes
        // back under code 1218, controller.addDynamicPhoto can then reach it. The field must be
        // non-null.
        controller.setLastClickedDynamicImage(objectDynamicField!!)
        // On N and below, the picker opens at once when requestPermissionList returns true. Above
        // N its return value is ignored, and the picker opens only from
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            if (requestPermissionList(permission, 1218)) {
                showAddPhotoVariantsDialog(1218)
            }
        } else {
            requestPermissionList(permission, 1218)
        }
    }

    private fun onDynamicImageRemoveClicked(objectDynamicField: ObjectDynamicField?) {
        controller.removeDynamicImage(objectDynamicField!!)
    }



    private fun onNewRequestChanged() {
        adapter.updateButton()
    }

    /**
     * The counter value becomes the item count of the created request.
     */
    private fun onSendClicked(count: Int) {
        AnalyticsHelper.trackEvent(AppEvent.ServiceSend())
        controller.createRequest(count)
    }

    override fun onRemoveClicked(attachedPhotoFile: AttachedFile) {
        controller.removePhoto(attachedPhotoFile)
        // A full redraw is used because the photo list item lives inside the adapter's item list.
        adapter.notifyDataSetChanged()
    }

    override fun onPhotoClicked() {
        checkStoragePermission()
    }

    /**
     * Same flow as onDynamicImageAddClicked, but with code 1206, which leads to the request's
     * photo picker.
     */
    private fun checkStoragePermission() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            if (requestPermissionList(permission, 1206)) {
                showAddPhotoVariantsDialog(1206)
            }
        } else {
            requestPermissionList(permission, 1206)
        }
    }

    override fun onFileClicked() {

        // The slots left are maxCountFile minus addedPhotosCount. For example, a maximum of 10
        // with 7 added leaves 3. At 0 or below, the click does nothing.
        val maxFileCount = controller.maxCountFile

        val currentFilesCount: Int = controller.addedPhotosCount
        val filesCountSource = maxFileCount- currentFilesCount

        if(filesCountSource>0) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
                if (requestPermissionList(
                        permission,
                        1256
                    )
                ) {
                   MediaHelper.filePicker(this, 1256, filesCountSource)
                }
            } else {
                // Above N, the picker opens only in onRequestPermissionsResult under 1256, which
                // works out the slots left again.
                requestPermissionList(permission, 1256)
            }
        }
    }

    /**
     * No dialog is shown: the method sends the files event and opens MediaHelper.imagePicker
     * directly, with a limit that depends on the code.
     */
    private fun showAddPhotoVariantsDialog(variant: Int) {
        AnalyticsHelper.trackEvent(AppEvent.ServiceFiles())
        when (variant) {
            // photos attached to the request
            1206 -> {

                val maxImageCount = controller.maxCountFile
                val currentImageCount: Int = controller.addedPhotosCount
                // Same limit as onFileClicked: for example, a maximum of 5 with 5 added gives 0,
                // and no picker opens.
                val imageCountSource = maxImageCount-currentImageCount

                if(imageCountSource>0) {
                    MediaHelper.imagePicker(this, variant, imageCountSource)
                }
            }

            // image for a dynamic field
            1218 -> {
                // A dynamic field takes exactly one image per pick.
                MediaHelper.imagePicker(this, variant, 1)
            }

        }



    }

    override fun showAddPhotoError() {
        showIconMessage(getString(R.string.select_picture_error))
    }

    /**
     * The list is built in this order: the Request, then its visible dynamic fields, the photo and
     * file lists, the contact person and the required-fields note. The last three are each added
     * only when their condition holds. A null request leaves the screen unchanged.
     */
    override fun showRequestInfo(request: Request?, cachedConfigurationItem: ConfigurationItem?) {
        if (request == null) {
            return
        }

        showServiceInfo(request.service)

        val items: MutableList<Any> = mutableListOf(request)

        // With a cached configuration item, any field whose name contains the number_ls string
        // gets the personal account number. personalAccount must be non-null when such a field
        // exists.
        cachedConfigurationItem?.apply {
            request.visibleObjectDynamicFields.forEach {
                if (it.name.contains(getString(R.string.number_ls))) {
                    it.value = personalAccount!!.number
                }
            }
        }

        items.addAll(request.visibleObjectDynamicFields)


        // Both attachment lists are built only when the repository allows photos. Both take their
        // limit from controller.maxCountFile; the third constructor argument is true for photos
        // and false for text files.
        if(LocalRepository.getInstance().isShowPhotoInRequest) {
            val photoFiles = request.files ?: mutableListOf()
            val photos = AttachedFilesList(
                photoFiles, photoFiles.size,
                true)
            photos.photoMaxCount = controller.maxCountFile
            items.add(photos)

            val textFiles = request.textFiles ?: mutableListOf()
            val files = AttachedFilesList(
                textFiles, textFiles.size,
                false
            )
            files.photoMaxCount = controller.maxCountFile
            items.add(files)
        }
        if (request.isShowContactPerson) {
            items.add(ContactPersonField(request))
        }


        if (request.hasRequiredFields()) {
            items.add(RequiredMessage())
        }

        // This runs after showServiceInfo, so it replaces the enabled state that updateButtonText
        // set from the count.
        sendRequestButton.isEnabled = !request.isCreationLoading
        // The listener is replaced on each call and captures the current request. Validation
        // happens at click time; on failure only a message is shown.
        sendRequestButton.setOnClickListener  {
            if (request.validateRequestDynamicFields() && request.isContactPersonValid) {
                val counter = itemsCounterView.getCounterValue()
                onSendClicked(counter)
            } else {
                showIconMessage(getString(R.string.required_fields_error))
            }

        }
        adapter.setItems(items)
        adapter.notifyDataSetChanged()
    }

    /**
     * Sets up the send button, the item counter and the offer link from the service. A null
     * service leaves them unchanged.
     */
    private fun showServiceInfo(service: Service?) {
        if (service == null) {
            return
        }
        // Without ticket ordering the send button is hidden entirely.
        sendRequestButton.visibility = if (service.isTicketOrderEnable) View.VISIBLE else View.GONE

        // Here a marketplace service is one with a non-empty productName. updateButtonText uses
        // service.isMarketplace instead.
        val isMarketPlace = !TextUtils.isEmpty(service.productName)
        itemsCounterView.visibility = if (isMarketPlace) View.VISIBLE else View.GONE

        // A bound is only set when it is positive; zero or negative values leave the counter's own
        // bound in place.
        if (service.productMaxCount > 0) itemsCounterView.setMaxValue(service.productMaxCount)
        if (service.productMinCount > 0) itemsCounterView.setMinValue(service.productMinCount)

        if (isMarketPlace) {
            itemsCounterView.setItemPrice(service.price)
            // Every change of the count re-labels the button and checks the count against the
            // bounds again.
            itemsCounterView.setPriceChangeListener { totalPrice, countValue -> updateButtonText(service,totalPrice, countValue) }
        }

        // The first label uses productMinCount as the count, so a counter that starts below it
        // does not affect this check.
        updateButtonText(service,itemsCounterView.getTotalPrice(), service.productMinCount)

        val linkColor: Int = resources.getColor(R.color.on_bkg_link)
        // The link colour is put into the HTML string as a decimal integer.
        offerLink.text = Html.fromHtml(getString(R.string.i_agree_with, Integer.toString(linkColor)))
        offerLink.visibility =
            if (service.needsShowContractOfferLink()&&service.isTicketOrderEnable) View.VISIBLE else View.GONE
        offerLink.setOnClickListener { view: View? -> onContractOfferLinkClick(service.contractOfferUrl) }
    }

    /**
     * Builds the send button label and enables it only for a count within [productMinCount,
     * productMaxCount], both ends inclusive; a productMaxCount of 0 sets no upper bound. For
     * example, a non-marketplace service with a total
     * of 150 gets pay_after_one_click plus " <total_price_article> 150". With min 1 and max 5, a
     * count of 6 disables the button.
     */
    private fun updateButtonText(service: Service,totalPrice: Float, countValue: Int) {
        var buttonText = getString(R.string.send_service)
        if (service.isMarketplace) {
            buttonText = getString(R.string.order_service)
        }
        if (totalPrice > 0) {
            // For a marketplace service the order_service label is kept; only the sum is appended.
            if (!service.isMarketplace) {
                buttonText = getString(R.string.pay_after_one_click)
            }
            val sumString = String.format(" %s %s", getString(R.string.total_price_article),
                StringsHelper.getFormattedPrice(totalPrice, "0.##", true))
            buttonText = "$buttonText$sumString"
        }

        val minCount = service.productMinCount
        if (countValue < minCount || (service.productMaxCount > 0 && countValue > service.productMaxCount)) {
            sendRequestButton.isEnabled = false
            // Both isEnabled and isClickable are set together, so the button neither looks active
            // nor reacts outside the range.
            sendRequestButton.isClickable = false
        } else {
            sendRequestButton.isEnabled = true
            sendRequestButton.isClickable = true
        }
        sendRequestButton.text = buttonText

    }



    override fun closeWithSuccess(request: Request?) {
        // The OK result is set before the dialog is shown, so whatever way the screen closes
        // later, the caller receives it. The request must be non-null.
        setResult(RESULT_OK)
        showSuccessDialogOnRequestCreate(request!!.id, this)

    }

    override fun onOkClicked(requestCode: Int) {
        when (requestCode) {

            // Code 1212 retries creation with the current counter value; other codes are ignored.
            1212 -> controller.createRequest(itemsCounterView.getCounterValue())
        }
    }
    override fun onCancelClicked(requestCode: Int) {
        when (requestCode) {
                // For code 1212, cancelling closes the screen with RESULT_CANCELED.
                1212-> {setResult(RESULT_CANCELED)
                finish()}

        }
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only successful results are handled; cancelled pickers change nothing.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // photos attached to the request
                1206 -> {
                    data?.let {
                        // The "photo_path_list" extra is used first, and
                        // MediaHelper.getGalleryListPath is used only when it is absent.
                        val result = it.getParcelableArrayListExtra<Uri>("photo_path_list")
                            ?: MediaHelper.getGalleryListPath(it)
                        addPhoto(result)
                    }

                }

                // files attached to the request
                1256 -> {
                    data?.let {
                        // Files come only from the "photo_path_list" extra; without it nothing is
                        // added.
                        val result = it.getParcelableArrayListExtra<Uri>("photo_path_list")
                        if (result != null) {
                            result.forEach { uri -> controller.addFile(uri) }
                        }
                    }
                }
                // time slot picker
                1259 ->{
                    // This branch needs the result data and its time slot extra; it also adds any
                    // URIs in "photo_path_list" as files.
                    val resultData = data!!
                    val timeSlot: TimeSlot = resultData.getParcelableExtra<TimeSlot>(TimeSlotPickerActivity.EXTRA_CURRENT_TIME_SLOT)!!
                    controller.setSelectTime(timeSlot)


                    val result = resultData.getParcelableArrayListExtra<Uri>("photo_path_list")
                    if (result != null) {
                        result.forEach { uri -> controller.addFile(uri) }
                    }

                }
                // image for a dynamic field
                1218 -> {
                    data?.let {
                        // Same URI lookup as 1206, but each image goes to the dynamic field stored
                        // by setLastClickedDynamicImage.
                        val result = it.getParcelableArrayListExtra<Uri>("photo_path_list")
                            ?: MediaHelper.getGalleryListPath(it)
                        addDynamicPhoto(result)
                    }
                }

            }
        }


    }

    /**
     * Each URI is passed to the controller one at a time, in list order.
     */
    private fun addDynamicPhoto(result: List<Uri>) {
        result.forEach { uri ->
            controller.addDynamicPhoto(uri)
        }
    }

    private fun addPhoto(result: List<Uri>) {
        result.forEach { uri ->
            controller.addPhoto(uri)
        }
    }

    private fun onContractOfferLinkClick(contractOfferUrl: String) {
        ScreensHelper.openUrlInBrowser(this, contractOfferUrl)
    }


    /**
     * getSection maps the start source to a section. When it gives one, MainActivity opens on it
     * and this activity stays. Otherwise the result is set to SUCCESS_DIALOG_RETURN_BUTTON_ID and
     * the screen finishes.
     */
    override fun onSuccessDialogReturnClicked() {
        val startSource = intent.getStringExtra(EXTRA_START_SOURCE)
        getSection(startSource)?.let {
            val target = MainActivity.getOpenNavigationScreenIntent(it,this)
            startActivity(target)
        } ?: kotlin.run {
            setResult(SUCCESS_DIALOG_RETURN_BUTTON_ID)
            finish()
        }
    }

    override fun onSuccessDialogShowRequestClicked() {
        // The id comes from EXTRA_REQUEST_ID, which showSuccessDialogOnRequestCreate writes into
        // this activity's intent; it is -1 if absent.
        val target = MainActivity.getRequestOpenIntent(intent.getLongExtra(EXTRA_REQUEST_ID, -1), this)
        startActivity(target)
    }

    override fun onDestroy() {

        super.onDestroy()
        // The controller is stored under TAG so that onCreate of a recreated instance picks it up
        // instead of building a new one.
        stateSaver?.put(TAG, controller)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Each code goes ahead only when the first two results are granted; otherwise showNoAccess
        // is called with the same code. Unknown codes go to the superclass.
        when (requestCode) {
            1206 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    showAddPhotoVariantsDialog(1206)
                } else {
                    showNoAccess(1206)
                }
            }
            1256 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    // The slots left are worked out again from the controller at grant time, in
                    // the same way as onFileClicked.
                    val maxFileCount  = controller.maxCountFile

                    val currentFilesCount: Int = controller.addedPhotosCount
                    val filesCountSource = maxFileCount- currentFilesCount


                    MediaHelper.filePicker(this, 1256,filesCountSource)
                } else {
                    showNoAccess(1256)
                }
            }
            1218 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    showAddPhotoVariantsDialog(1218)
                } else {
                    showNoAccess(1218)
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    private fun showNoAccess(requestCode: Int) {
        // Passes the screen's permission array along to the showNoAccess extension, together with
        // the code.
        showNoAccess(permission, requestCode)
    }

    companion object {

        /**
         * Read as a Long in initController and then cut to Int.
         */
        const val EXTRA_PARENT_REQUEST_ID = "ParentRequestId"


        const val EXTRA_SERVICE_ID = "NewRequestActivity.EXTRA_SERVICE_ID"
        const val EXTRA_SYSTEM_SERVICE_NAME = "NewRequestActivity.EXTRA_SYSTEM_SERVICE_NAME"
        const val EXTRA_SUBJECT = "ServiceSubject"

        /**
         * Used as the result code when the success dialog's return button finishes the screen.
         */
        const val SUCCESS_DIALOG_RETURN_BUTTON_ID = 1252

        /**
         * The start source selects the success dialog's button title and, through getSection,
         * where its return button leads.
         */
        const val EXTRA_START_SOURCE = "startSource"
        const val SOURCE_SERVICES_LIST = "SOURCE_SERVICES_LIST"
        const val SOURCE_MAIN = "SOURCE_MAIN"
        const val SOURCE_SEARCH = "SOURCE_SEARCH"
        const val SOURCE_OTHERS = "SOURCE_OTHERS"
        const val SOURCE_PAYMENTS = "SOURCE_PAYMENTS"
        const val SOURCE_NEWS = "SOURCE_NEWS"
        const val EXTRA_REQUEST_ID = "requestId"

        var IS_ACTIVE = false


        /**
         * Key for the controller in StateSaver.
         */
        val TAG = NewRequestActivity::class.java.name ?: "NewRequestActivity"


        /**
         * Picks the main button title from the start source: SEARCH and SERVICES_LIST get the
         * to-service title, MAIN gets the main title, and any other, empty or missing source gets
         * the back title. It also writes the request id into the activity's intent for
         * onSuccessDialogShowRequestClicked. A null activity does nothing.
         */
        fun showSuccessDialogOnRequestCreate(requestId: Long, activity: AppCompatActivity?) {

            activity?.apply {
                val message = getString(R.string.request_created_text, requestId)

                val intentData = getIntent().getStringExtra(EXTRA_START_SOURCE)
                val resId = if (!TextUtils.isEmpty(intentData) && intentData != null) {
                    when (intentData) {
                        NewRequestActivity.SOURCE_SEARCH, NewRequestActivity.SOURCE_SERVICES_LIST -> R.string.request_created_main_button_to_service
                        NewRequestActivity.SOURCE_MAIN -> R.string.request_created_main_button
                        else -> R.string.request_created_main_button_back
                    }
                } else {
                    R.string.request_created_main_button_back
                }
                val mainButtonTitle = getString(resId)

                this.intent.putExtra(EXTRA_REQUEST_ID, requestId)
                RequestSuccessDialog.open(this,message, mainButtonTitle)
            }

        }

        /**
         * SERVICES_LIST and SEARCH map to SERVICES and MAIN maps to DASHBOARD. OTHERS, PAYMENTS,
         * NEWS, any other value and null give null.
         */
        fun getSection(requestType:String?)= when (requestType) {
            SOURCE_SERVICES_LIST ->  NavigationSections.SERVICES
            SOURCE_MAIN -> NavigationSections.DASHBOARD
            SOURCE_SEARCH -> NavigationSections.SERVICES
            else -> {
                null
            }
        }


    }

    override fun getLayoutId(): Int {
        return R.layout.screen_new_request_activity
    }

    /**
     * Dismissing the success dialog makes the controller show its advertisement.
     */
    override fun onDismissDialog() {
        controller.showAdvertisement()
    }



    override fun getToolbarTextColor(): Int {
        return R.color.on_bkg_main_forced
    }

    override fun showBackButton(): Boolean {
        return true
    }
}
