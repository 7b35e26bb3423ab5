/*
 * Shows the details of one service and turns the user's taps into calls on a controller that
 * outlives the activity. onCreate wires the click listeners, the image scroller and the
 * description WebView. It then restores or creates the controller through StateSaver, gives it the
 * service id or system service name, the source and the address from the intent, and attaches this
 * activity as its view. The controller drives the screen through the ServiceInfoViewOperations
 * overrides, from showServiceInfo, which binds every section from a Service, to the open… methods
 * that launch other screens. Their results return through onActivityResult under request codes
 * 1257 to 1260, and onDestroy stores the controller under TAG so that a recreated activity picks
 * it up again.
 */
package ru.velrefen.app.screens.services.details

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.app.screens._base.AppActivity
import ru.velrefen.app.screens._base.ui.StateSaver
import ru.velrefen.app.screens.attachment.AttachmentActivity
import ru.velrefen.app.screens.house_info.ImagesRecyclerViewPagerAdapter
import ru.velrefen.app.screens.ifame.IFrameActivity
import ru.velrefen.app.screens.invoice.info.InvoiceInfoActivity
import ru.velrefen.app.screens.main.MainActivity
import ru.velrefen.app.screens.payment_widget.invoice.PaymentInvoiceWidgetActivity
import ru.velrefen.app.screens.requests.new_kpp_request.NewKppRequestActivity
import ru.velrefen.app.screens.requests.new_request.DatePickerDialogHelper
import ru.velrefen.app.screens.requests.new_request.NewRequestActivity
import ru.velrefen.app.screens.requests.new_request.NewRequestToolbarActivity
import ru.velrefen.app.screens.requests.new_request.RequestSuccessDialog
import ru.velrefen.app.screens.time_picker.TimeSlotPickerActivity
import ru.velrefen.databinding.ActivityServiceInfoBinding
import ru.velrefen.domain.models.Button
import ru.velrefen.domain.models.ConfigurationItem
import ru.velrefen.domain.models.DatesTimeSlot
import ru.velrefen.domain.models.Invoice
import ru.velrefen.domain.models.PaymentInfo
import ru.velrefen.domain.models.Service
import ru.velrefen.domain.models.TimeSlot
import ru.velrefen.helpers.AnalyticsHelper
import ru.velrefen.helpers.CustomWebViewClient
import ru.velrefen.helpers.ImagesHelper
import ru.velrefen.helpers.ScreensHelper
import ru.velrefen.helpers.StringsHelper

/**
 * Acts as the controller's view and also receives the request success dialog's return,
 * show-request and dismiss events.
 */
class ServiceInfoActivity :
    AppActivity()
    , ServiceInfoViewOperations
    , RequestSuccessDialog.SuccessDialogReturnListener
    , RequestSuccessDialog.SuccessDialogShowRequestListener
    , RequestSuccessDialog.DismissDialog {

    companion object {

        /**
         * Key under which the controller is stored in and read from StateSaver; the elvis operator
         * falls back to an empty key if the class name is null.
         */
        val TAG: String = ServiceInfoActivity::class.java.name ?: ""

        /**
         * Extra key for the address ConfigurationItem. It is read in setControllerData and passed
         * on unchanged to the new-request and KPP request screens.
         */
        const val EXTRA_ADDRESS: String = "ServiceInfoActivity.EXTRA_ADDRESS"
    }

//region ========== Private fields ===========================

    private lateinit var binding: ActivityServiceInfoBinding

    // Nullable because onDestroy hands it to stateSaver and then clears it. Calls made through ?.
    // do nothing once it is null.
    private var controller: ServiceInfoControllerOperations<ServiceInfoViewOperations>? = null
    // Created in setControllerData over the support FragmentManager. It supplies a stored
    // controller on start and takes the current one back in onDestroy.
    private var stateSaver: StateSaver<ServiceInfoControllerOperations<ServiceInfoViewOperations>>? = null
    // Adapter for the horizontal scroller. It is given items only when the service has more than
    // one attached file.
    private var imagesAdapter: ImagesRecyclerViewPagerAdapter? = null

//endregion ======================================================

//region ========== Lifecycle ===================================

    override fun getLayoutView(): View {
        // binding is lateinit and assigned only here, so every other use of binding relies on this
        // having run first.
        binding = ActivityServiceInfoBinding.inflate(layoutInflater)
        return binding.root
    }

    override fun showBackButton(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AnalyticsHelper.sendScreenEvent("Услуга")

        // Sends the counter's current value so the controller knows how many items are being
        // ordered.
        binding.createRequestButton.setOnClickListener {
            controller?.onCreateRequestClicked(binding.itemsCounter.getCounterValue())
        }

        binding.contractOfferText.setOnClickListener { v: View? -> controller!!.onContractOfferClicked() }

        binding.payDebt.setOnClickListener {
            allDebtsPayment()
        }

        binding.buttonBack.setOnClickListener {
            onBackPressed()
        }

        // Views and listeners are prepared before the controller is attached, so they are ready
        // when it starts calling the view methods.
        initRecyclerView()
        initDescription()
        setControllerData()
        // The flag is true only when the activity is recreated from saved state, so the controller
        // can tell a restart from a first start.
        controller?.onTakeView(this, savedInstanceState != null)
    }

    private fun initRecyclerView() {
        val layoutManager: RecyclerView.LayoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding.severalImagesScroller.layoutManager = layoutManager
        // Image taps are only forwarded to the controller, which decides what happens next.
        imagesAdapter = ImagesRecyclerViewPagerAdapter(this.layoutInflater)
        imagesAdapter?.setImageClickListener { attachedFile ->
            controller?.onImageClicked(attachedFile)
        }
        binding.severalImagesScroller.adapter = imagesAdapter
    }

    private fun setControllerData() {
        stateSaver = StateSaver(supportFragmentManager)

        // On a new instance the field is null, so a controller saved by an earlier instance is
        // reused and a fresh one is made only if none was stored.
        if (controller == null) {
            controller = stateSaver?.get(TAG) ?: ServiceInfoController()
        }
        // -1 marks a missing extra. Any negative id switches to the system service name path; for
        // example, an intent without EXTRA_SERVICE_ID yields -1 and the name extra is passed on,
        // even when it is null.
        val serviceId = intent.getLongExtra(NewRequestActivity.EXTRA_SERVICE_ID, -1L)
        if (serviceId < 0L) {
            val serviceName = intent.getStringExtra(NewRequestActivity.EXTRA_SYSTEM_SERVICE_NAME)
            controller?.setSystemServiceName(serviceName)
        } else {
            controller?.setServiceId(serviceId)
        }
        controller?.setSource(intent.getStringExtra("startSource"))
        controller?.setAddress(intent.getParcelableExtra(EXTRA_ADDRESS))
    }

    private fun initDescription() {
        binding.serviceDescription.setBackgroundColor(Color.TRANSPARENT)
        // The loading dialog is hidden once the description page finishes. The call is posted so
        // that it runs on the view's queue after the callback returns.
        binding.serviceDescription.webViewClient = object : CustomWebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                view.post {
                    hideLoadingDialog()
                }
            }
        }
        binding.serviceDescription.settings.javaScriptEnabled = true
        binding.serviceDescription.settings.javaScriptCanOpenWindowsAutomatically = true
    }

    override fun onDestroy() {
        super.onDestroy()

        // The controller must be stored before the field is cleared, otherwise setControllerData
        // in a recreated activity would build a new one and lose its state.
        stateSaver?.put(TAG, controller)
        controller = null
    }

//endregion ======================================================

//region ========== ServiceInfoViewOperations ===================

    override fun showServiceInfo(service: Service) {
        // Binds every section from the service. It is called by the controller and then, in order,
        // updates the product counter, the offer link, the calendar, the button text, the images
        // and the advert button.
        binding.serviceName.text = service.name
        val hasPrice = service.hasPrice()
        binding.serviceInfoContainer.visibility = View.VISIBLE
        binding.servicePriceContainer.visibility = if (hasPrice) View.VISIBLE else View.GONE
        setViewsBackgroundColorFilter(service)
        ImagesHelper.showServiceIcon(binding.serviceTitleIcon, service.iconUrlBase)
        if (hasPrice) {
            // Price formatted with the "0.##" pattern, followed by " / " and the product name when
            // there is one; with productName "kg" the text ends in " / kg".
            var priceText = StringsHelper.getFormattedPrice(service.price, "0.##", true)
            if (!TextUtils.isEmpty(service.productName)) {
                priceText += " / " + service.productName
            }
            binding.servicePriceValue.text = priceText
        } else {
            binding.servicePriceValue.visibility = View.GONE
        }
        // Equivalent to hasPrice and a non-empty priceDescription; a description without a price
        // stays hidden.
        val needShowPriceDescription =
            !(TextUtils.isEmpty(service.priceDescription) || !hasPrice)
        binding.priceDescription.visibility =
            if (needShowPriceDescription) View.VISIBLE else View.GONE
        if (needShowPriceDescription) {
            binding.priceDescription.text = service.priceDescription
        }
        binding.serviceDescription.visibility =
            if (service.isEmptyDescription) View.GONE else View.VISIBLE
        // The HTML is loaded even when the view is hidden, so onPageFinished still runs and still
        // hides the loading dialog.
        binding.serviceDescription.loadDataWithBaseURL(
            null,
            service.htmlDescription,
            "text/html",
            "UTF-8",
            null
        )
        binding.createRequestButton.visibility =
            if (service.isTicketOrderEnable) View.VISIBLE else View.GONE
        bindProductView(service)
        bindOffer(service)
        checkCalendar(service)
        // The count starts at productMinCount, so the minimum check passes. The button starts
        // disabled only when a positive productMaxCount is below that minimum.
        updateButtonText(service, binding.itemsCounter.getTotalPrice(), service.productMinCount)
        showAttachedImages(service)
        // The advert button stays hidden unless the service carries a button.
        service.button?.apply { initAdvertButton(this) }
    }

    private fun initAdvertButton(button: Button) {
        binding.buttonOpenAdditionInfo.visibility = View.VISIBLE
        // When containWordMirForCashback is true, the shortened textWithoutWordMir is shown and
        // the image is revealed. The screen opened on tap still receives the full button.text.
        if (button.containWordMirForCashback()){
            binding.textAdditionInfo.text = button.textWithoutWordMir
            binding.imageAdditionInfo.visibility = View.VISIBLE
        }else{
            binding.textAdditionInfo.text = button.text
        }
        binding.buttonOpenAdditionInfo.setOnClickListener {
            val intent = Intent(this,
                    IFrameActivity::class.java)

            intent.putExtra("iframe_text", button.text)
            intent.putExtra("iframe_url", button.url)
            startActivity(intent)
        }
    }

    // Tints three backgrounds with service.color using SRC_ATOP, which keeps each drawable's shape
    // and alpha. A view without a background is skipped by ?.
    private fun setViewsBackgroundColorFilter(service: Service) {
        binding.serviceNameBackground.background?.setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                service.color,
                BlendModeCompat.SRC_ATOP
            )
        )
        binding.serviceTitleContainerBackground.background?.setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                service.color,
                BlendModeCompat.SRC_ATOP
            )
        )
        binding.imagesScrollerBackground.background?.setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                service.color,
                BlendModeCompat.SRC_ATOP
            )
        )
    }

    private fun showAttachedImages(service: Service) {
        // A null file list is treated as empty.
        val attachedFiles = if (service.files != null) service.files else ArrayList()
        val isAttaches = attachedFiles.isNotEmpty()
        // Three cases: no files hide the whole container, one file shows the single image, and two
        // or more show the scroller.
        val isSeveralImages = isAttaches && attachedFiles.size > 1
        binding.imagesContainer.visibility = if (isAttaches) View.VISIBLE else View.GONE
        binding.severalImagesScroller.visibility = if (isSeveralImages) View.VISIBLE else View.GONE
        binding.singleImageContainer.visibility = if (!isSeveralImages) View.VISIBLE else View.GONE
        if (isSeveralImages) {
            imagesAdapter?.setItems(attachedFiles)
            imagesAdapter?.notifyDataSetChanged()
        } else if (isAttaches) {
            val imagePath = attachedFiles[0].url
            if (!TextUtils.isEmpty(imagePath)) {
                // A radius of 0 leaves RoundedCorners out, so the image is only fitted and
                // cropped.
                val radius = App.getContext().resources.getDimensionPixelSize(R.dimen.radius_6)
                val imageTransform = if (radius == 0) {
                    MultiTransformation(FitCenter(), CenterCrop())
                } else {
                    MultiTransformation(FitCenter(), CenterCrop(), RoundedCorners(radius))
                }
                Glide.with(App.getContext())
                    .load(imagePath)
                    .transform(imageTransform)
                    .into(binding.singleImage)
                // A tap on the single image forwards the first and only file.
                binding.singleImage.setOnClickListener { v: View? -> controller!!.onImageClicked(attachedFiles[0]) }
            }
        }
    }

    override fun openNewRequestScreen(serviceId: Long, animate: Boolean) {
        // Returns without doing anything while a NewRequestActivity reports itself active, which
        // keeps a second request screen from being opened.
        if (NewRequestActivity.IS_ACTIVE) {
            return
        }
        // animate selects the screen and the request code together: true opens NewRequestActivity
        // with 1257, false opens NewRequestToolbarActivity with 1258. onActivityResult handles the
        // two codes differently.
        val intent = Intent(
            this,
            if (animate) NewRequestActivity::class.java else NewRequestToolbarActivity::class.java
        )
        intent.putExtra(
            "startSource",
            getIntent().getStringExtra("startSource")
        )
        intent.putExtra(NewRequestActivity.EXTRA_SERVICE_ID, serviceId)
        // The address is forwarded only when the intent holds one.
        if (getIntent().getParcelableExtra<ConfigurationItem?>(EXTRA_ADDRESS) != null) {
            val configurationItem =
                getIntent().getParcelableExtra<ConfigurationItem?>(EXTRA_ADDRESS)
            intent.putExtra(EXTRA_ADDRESS, configurationItem)
        }
        startActivityForResult(
            intent,
            if (animate) 1257 else 1258
        )
    }

    // Same as the id overload but keyed by system service name, and without the IS_ACTIVE guard.
    override fun openNewRequestScreen(systemServiceName: String, animate: Boolean) {
        val intent = Intent(
            this,
            if (animate) NewRequestActivity::class.java else NewRequestToolbarActivity::class.java
        )
        intent.putExtra("startSource", getIntent().getStringExtra(
                "startSource"))
        intent.putExtra(NewRequestActivity.EXTRA_SYSTEM_SERVICE_NAME, systemServiceName)
        val address = getIntent().getParcelableExtra<ConfigurationItem>(EXTRA_ADDRESS)
        if (address != null) {
            intent.putExtra(EXTRA_ADDRESS, address)
        }
        startActivityForResult(
            intent,
            if (animate) 1257 else 1258
        )
    }

    override fun openContractOffer(contractOfferLink: String) {
        ScreensHelper.openUrlInBrowser(this, contractOfferLink)
    }

    override fun openImage(path: String) {
        AttachmentActivity.open(this, path)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 1257 and 1258 come from the new-request screens, 1259 from the time slot picker and 1260
        // from the payment widget. Any other code goes to the base class.
        when (requestCode) {
            // Passes the result up and closes only on RESULT_OK; a cancelled request leaves this
            // screen open.
            1257 -> {
                if (resultCode == RESULT_OK) {
                    setResult(resultCode, data)
                    finish()
                }
            }
            // Closes with RESULT_OK whatever result the toolbar variant returned.
            1258 -> {
                setResult(RESULT_OK, data)
                finish()
            }
            // The result code is not checked; only the FROM extra decides. FROM "10:00" and TO
            // "11:00" give the slot to the controller and show "10:00-11:00".
            1259 -> {
                val dateFrom = data?.getStringExtra("FROM")
                val dateTo = data?.getStringExtra("TO")
                val timeSlot = data?.getParcelableExtra<TimeSlot>(TimeSlotPickerActivity.EXTRA_CURRENT_TIME_SLOT)
                if (dateFrom != null) {
                    controller?.setSelectTime(timeSlot)
                    setTimeRequest("$dateFrom-$dateTo")
                }
            }
            // Only a result code of 1213 from the payment widget counts as a successful payment.
            1260 -> if (resultCode == 1213) {
                controller?.onSuccessPayment()
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    // If the start source maps to a navigation section, the main screen opens on that section.
    // Otherwise this screen finishes with the return-button result for its caller to handle.
    override fun onSuccessDialogReturnClicked() {
        val section = NewRequestActivity.getSection(intent.getStringExtra("startSource"))
        if (section != null) {
            startActivity(MainActivity.getOpenNavigationScreenIntent(section, this))
        } else {
            setResult(NewRequestActivity.SUCCESS_DIALOG_RETURN_BUTTON_ID)
            finish()
        }
    }

    override fun onSuccessDialogShowRequestClicked() {
        controller?.onSuccessDialogShowRequestClicked()
    }

    override fun openRequestScreen(requestId: Int) {
        startActivity(MainActivity.getRequestOpenIntent(requestId, this))
    }

    // The request id travels under EXTRA_SERVICE_ID, and the source is fixed to "SOURCE_SEARCH"
    // whatever started this screen.
    override fun openKppRequestScreen(requestId: Long, configurationItem: ConfigurationItem) {
        val intent = Intent(
            this,
            NewKppRequestActivity::class.java
        )
        intent.putExtra("startSource", "SOURCE_SEARCH")
        intent.putExtra(NewRequestActivity.EXTRA_SERVICE_ID, requestId)
        intent.putExtra(EXTRA_ADDRESS, configurationItem)
        startActivity(intent)
    }

    // Replaces the create-request button with the debt notice.
    override fun showDebtInfo() {
        binding.createRequestButton.visibility = View.GONE
        binding.debtInfo.visibility = View.VISIBLE
    }

    // Both fields are disabled so they change only through the pickers. The date picker gets the
    // available slots and passes year, month and day to the controller as it receives them.
    override fun initCalendar(date: String, time: String, timeSlots: MutableList<DatesTimeSlot>) {
        val tv1 = binding.calendarLayout.findViewById<EditText>(R.id.date)
        tv1.setText(date)
        tv1.isEnabled = false
        setTimeRequest(time)
        val btnDate = binding.calendarLayout.findViewById<View>(R.id.btnSelectDate)
        val btnTime = binding.calendarLayout.findViewById<View>(R.id.btnSelectTime)
        btnDate.setOnClickListener {
            DatePickerDialogHelper.showDatePicker(
                this@ServiceInfoActivity, timeSlots
            ) { view, year, month, dayOfMonth -> controller?.setSelectedDate(year, month, dayOfMonth) }
        }
        // The controller decides which slots to offer and answers through openTimePicker.
        btnTime.setOnClickListener { controller?.clickTime() }
    }

    // Shared by initCalendar and by the 1259 result; it also keeps the field non-editable.
    private fun setTimeRequest(time: String?) {
        val tvTime = binding.calendarLayout.findViewById<EditText>(R.id.time)
        tvTime.setText(time)
        tvTime.isEnabled = false
    }

    // The slots are copied into an ArrayList because the parcelable list extra needs that type;
    // the result returns under 1259.
    override fun openTimePicker(timeSlots: MutableList<TimeSlot>, currentTimeSlot: TimeSlot) {
        startActivityForResult(
            Intent(this, TimeSlotPickerActivity::class.java)
                .putExtra(TimeSlotPickerActivity.EXTRA_CURRENT_TIME_SLOT, currentTimeSlot)
                .putParcelableArrayListExtra(
                    TimeSlotPickerActivity.EXTRA_TIME_SLOTS,
                    ArrayList(timeSlots)
                ), 1259
        )
    }

    // FLAG_ACTIVITY_NEW_TASK starts the viewer for the URL as a separate task.
    override fun showMustUrl(url: String?) {
        val mustIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        mustIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(mustIntent)
    }

    override fun onFastRequestCreate(requestId: Int) {
        // The request id is kept in this activity's own intent before the success dialog is shown.
        intent.putExtra("requestId", requestId)
        NewRequestActivity.showSuccessDialogOnRequestCreate(requestId.toLong(), this)
    }

    override fun showPayScreen(paymentInfo: PaymentInfo, invoice: Invoice) {
        PaymentInvoiceWidgetActivity.open(
            this, invoice, paymentInfo,
            1260
        )
    }

    // Finishes after opening the invoice, so going back does not return to this service screen.
    override fun openSuccessInvoiceScreen(invoiceId: Long) {
        val successPaymentIntent = Intent(this, InvoiceInfoActivity::class.java)
        successPaymentIntent.putExtra("ARG_INVOICE_ID", invoiceId)
        startActivity(successPaymentIntent)
        finish()
    }

//endregion ======================================================

//region ========== Private api ===================

    private fun bindProductView(service: Service) {
        // The counter is shown only for fast payment or fast ticket services that have a product
        // name and allow ordering. Its limits are applied only when they are positive.
        val isProductEnabled =
            (service.isFastPayment || service.isFastTicketCreation) && !TextUtils.isEmpty(service.productName)
        binding.itemsCounter.visibility =
            if (isProductEnabled && service.isTicketOrderEnable) View.VISIBLE else View.GONE
        if (service.productMaxCount > 0) {
            binding.itemsCounter.setMaxValue(service.productMaxCount)
        }
        if (service.productMinCount > 0) {
            binding.itemsCounter.setMinValue(service.productMinCount)
        }
        if (isProductEnabled) {
            binding.itemsCounter.setItemPrice(service.price)
            // Every counter change recomputes the button text and the enabled state from the new
            // total and count.
            binding.itemsCounter.setPriceChangeListener { totalPrice, count ->
                updateButtonText(
                    service,
                    totalPrice,
                    count
                )
            }
        }
    }

    private fun bindOffer(service: Service) {
        // The colour int is passed as a decimal string into the i_agree_with string before that
        // string is parsed as HTML.
        val infinitiveAccentColor: Int = ContextCompat.getColor(this, R.color.on_bkg_link)
        binding.contractOfferText.text = HtmlCompat.fromHtml(
            getString(R.string.i_agree_with, infinitiveAccentColor.toString()),
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
        binding.contractOfferText.visibility =
            if (service.needsShowContractOfferLink() && service.isTicketOrderEnable) View.VISIBLE else View.GONE
    }

    // The calendar is shown only for fast payment or fast ticket services that also have
    // isWithCalendar set.
    private fun checkCalendar(service: Service) {
        val isProductEnabled =
            service.isFastPayment || service.isFastTicketCreation
        if (!isProductEnabled || !service.isWithCalendar
        ) {
            binding.calendarLayout.visibility = View.GONE
        } else {
            binding.calendarLayout.visibility = View.VISIBLE
        }
    }

    private fun updateButtonText(service: Service, totalPrice: Float, count: Int) {
        var buttonText = getTextForButton(service)
        // The total is appended only in the fast modes and only when it is above zero, so a zero
        // total leaves the plain label.
        if ((service.isFastPayment || service.isFastTicketCreation) && totalPrice > 0.0f) {
            val priceString = String.format(
                " %s %s",
                getString(
                    R.string.total_price_article
                ), StringsHelper.getFormattedPrice(totalPrice, "0.##", true)
            )
            buttonText += priceString
        }
        // The button is enabled only while count is within productMinCount..productMaxCount
        // inclusive (a productMaxCount of 0 sets no upper bound); with min 1 and max 5 a count of 6
        // disables it.
        if (count < service.productMinCount || (service.productMaxCount > 0 && count > service.productMaxCount)) {
            binding.createRequestButton.isEnabled = false
            binding.createRequestButton.isClickable = false
        } else {
            binding.createRequestButton.isEnabled = true
            binding.createRequestButton.isClickable = true
        }
        binding.createRequestButton.text = buttonText
    }

    // When flavour_moe equals "CityBusiness" and the service is not a marketplace one, the "send"
    // labels are used; otherwise the "order" labels are used. In both branches fast payment takes
    // precedence over fast ticket creation.
    private fun getTextForButton(service: Service): String {
        var buttonText = getString(R.string.order_service)
        if ("CityBusiness" == getString(R.string.flavour_moe) && !service.isMarketplace) {
            buttonText = getString(R.string.send_service)
            if (service.isFastPayment) {
                buttonText = getString(R.string.pay_after_one_click)
            } else if (service.isFastTicketCreation) {
                buttonText = getString(R.string.one_click_send_service)
            }
        } else {
            if (service.isFastPayment) {
                buttonText = getString(R.string.pay_after_one_click)
            } else if (service.isFastTicketCreation) {
                buttonText = getString(R.string.one_click_order_service)
            } else if (service.hasPrice()) {
                buttonText = getString(R.string.order_service_with_price)
            }
        }
        return buttonText
    }

    // Dismissing the success dialog asks the controller to show its advertisement.
    override fun onDismissDialog(){
        controller?.showAdvertisement()
    }

    override fun getToolbarTextColor(): Int {
        return R.color.on_bkg_additional_category
    }

    // Deliberately empty; pointer capture changes are ignored.
    override fun onPointerCaptureChanged(hasCapture: Boolean) {
    }

//endregion ======================================================

}
