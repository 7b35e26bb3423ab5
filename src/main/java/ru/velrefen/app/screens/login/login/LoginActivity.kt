/*
 * Runs the phone-number login screen. Pressing send first asks the view model for a version check,
 * and only a result that needs no update leads to phone validation and the controller's sendPhone.
 * The controller then drives the screen back through the LoginViewOperations callbacks: opening
 * the confirm, registration, address and QR screens, or showing the user-not-found dialog. The
 * controller outlives activity recreation by being stored in a StateSaver under TAG in onDestroy
 * and read back in onCreate. The text watcher keeps the controller's phone value in sync with each
 * edit.
 */
package ru.velrefen.app.screens.login.login

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.Html
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import dagger.hilt.android.AndroidEntryPoint
import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.app.screens._base.ui.StateSaver
import ru.velrefen.app.screens._base.ui.dialog.YesNoExtendedDialog
import ru.velrefen.app.screens.autoverification.qr.QrRegistrationActivity
import ru.velrefen.app.screens.dashboard.NewVersionAvailableDialog
import ru.velrefen.app.screens.login.address_info.EnterAddressActivity
import ru.velrefen.app.screens.login.adresses.RegistrationAddressesActivity
import ru.velrefen.app.screens.login.confirm_code.ConfirmCodeActivity
import ru.velrefen.app.widgets.SimpleTextWatcher
import ru.velrefen.databinding.ActivityLoginBinding
import ru.velrefen.domain.models.RegistrationData
import ru.velrefen.domain.models.RegistrationSettings
import ru.velrefen.helpers.AnalyticsHelper
import ru.velrefen.helpers.InputsHelper
import ru.velrefen.helpers.ValidationHelper
import ru.velrefen.modern.ui.screen.login.LoginViewModel
import ru.velrefen.utils.UtilsForPhoneNumber

/**
 * Hilt generates Hilt_LoginActivity on top of RegistrationActivityBase, so this class gets that
 * base's behaviour and dependency injection.
 */
@AndroidEntryPoint(RegistrationActivityBase::class)
class LoginActivity: Hilt_LoginActivity(), LoginViewOperations,
                     YesNoExtendedDialog.ActionListener {

    companion object {
        /**
         * The full class name is the key under which the controller is saved and restored.
         */
        val TAG = LoginActivity::class.java.name

        @JvmStatic
        fun open(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun showBackButton(): Boolean = true
    private lateinit var binding: ActivityLoginBinding

    /**
     * Set to null in onDestroy, so every use goes through a safe call and is skipped once the
     * activity is gone.
     */
    private var controller: LoginControllerOperations<LoginViewOperations>? = null
    private var stateSaver: StateSaver<LoginControllerOperations<LoginViewOperations>>? = null

    private val loginViewModel: LoginViewModel by viewModels()

    /**
     * The screen name is sent as a fixed string, once per onCreate.
     */
    protected fun sendScreenEvent() {
        AnalyticsHelper.sendScreenEvent("Вход по номеру и паролю")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(resources.getString(R.string.login))

        stateSaver = StateSaver(supportFragmentManager)
        // On a fresh instance this field is always null, so the saved controller is looked up
        // first and a new LoginController is made only when none was stored.
        if (controller == null) {
            controller = stateSaver!!.get(TAG)
            if (controller == null) {
                controller = LoginController()
            }
        }
        // The flag is true when the activity is rebuilt from saved state.
        controller?.onTakeView(this, savedInstanceState != null)
        // initViews reads binding, which is only assigned in getLayoutView, so it must run after
        // super.onCreate; after the controller too, so the pre-filled phone reaches it.
        initViews()
        sendScreenEvent()
        // subscribe to loginViewModel
        subscribeToViewModel()
    }

    /** subscribes to loginViewModel state's */
    private fun subscribeToViewModel() {
        // A failed version check shows the error with a fixed title and brings back the main
        // layout.
        loginViewModel.errorMessage.observe(this) { errorMessage ->
            showIconMessage(getString(R.string.new_version_default_title_4_0_0), errorMessage, 0)
            showLoadingIndication(false)
        }
        loginViewModel.checkVersionResult.observe(this) { checkVersionResult ->
            when {
                // Only a result that needs no update goes on to send the phone; otherwise the
                // update dialog opens with request code 1221.
                checkVersionResult.updateRequired -> NewVersionAvailableDialog.open(this, checkVersionResult.linkToStore,
                     1221)
                else -> sendPhone()
            }
        }
    }

    /** displays loading Indication */
    private fun showLoadingIndication(isLoading: Boolean) {
        // Exactly one of the progress indicator and the main layout is visible at a time.
        binding.loadingProgressIndicator.visibility = if (isLoading) View.VISIBLE else View.GONE
        binding.mainLayout.visibility = if (isLoading) View.GONE else View.VISIBLE
    }

    private fun sendPhone() {
        // Reduces the formatted field text to the number form used for validation and for the
        // controller.
        val phone = UtilsForPhoneNumber.getPhoneNumber(binding.phone.text.toString())
        ValidationHelper.init()
            .field(ValidationHelper.ValidationObject(phone, "phone"))
            .validatePhone(App.getContext())
            .onSuccess {
                // No number is passed here, because the text watcher has already given the
                // controller the current phone through setPhone.
                controller?.sendPhone()
            }.onError { errors ->
                showIconMessage(errors.fullError)
            }
            .validate()
    }

    override fun getLayoutView(): View {
        binding = ActivityLoginBinding.inflate(layoutInflater)
        return binding.root
    }

    private fun initViews() {
        // Sets the button's starting state from the length of whatever text the field already
        // holds.
        setSendButtonEnabled(ValidationHelper.init().validateMinPhoneLength(binding.phone.length()))

        // Posted so that focus and the keyboard are requested after the view is attached.
        binding.phone.post {
            binding.phone.requestFocus()
            InputsHelper.showKeyboard(binding.phone)
        }

        binding.sendButton.setOnClickListener { onSendButtonClick() }

        binding.phone.setSelection(binding.phone.length())
        if (binding.phone.length() > 0) {
            setSelectedCode()
        }

        binding.phone.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                controller?.let {
                    // Each edit reformats the field and checks it, then passes the extracted
                    // number to the controller.
                    UtilsForPhoneNumber.setPhoneNumberTextWatched(s, count, binding.phone, applicationContext)
                    UtilsForPhoneNumber.checkPhoneNumber(binding.phone)
                    it.setPhone(UtilsForPhoneNumber.getPhoneNumber(binding.phone.text.toString()))
                }
            }

            override fun afterTextChanged(editable: Editable) {
                // Requires at least two characters because setSelectedCode colours the range 0 to
                // 2, which would be out of bounds on shorter text.
                if (binding.phone.text.length >= 2) {
                    setSelectedCode()
                }
            }
        })

        // Setting the text fires the watcher added above, so the preset value is formatted and
        // highlighted like typed input; the cursor then moves to its end.
        binding.phone.setText(getString(R.string.text_phone_hint))
        binding.phone.setSelection(binding.phone.length())
    }

    private fun onSendButtonClick() {
        // Sending is deferred: the checkVersionResult observer calls sendPhone only when no update
        // is required.
        loginViewModel.checkVersion()
    }

    private fun setSelectedCode() {
        // Colours the first two characters with the accent colour; the exclusive span flags keep
        // text typed at either edge uncoloured.
        binding.phone.text?.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.on_bkg_accent)),
            0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    override fun setSendButtonEnabled(isEnabled: Boolean) {
        binding.sendButton.isEnabled = isEnabled
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stores the controller for the next instance to pick up, then drops this activity's
        // reference to it.
        stateSaver?.put(TAG, controller)
        controller = null
    }

    override fun confirm(registrationData: RegistrationData) {
        ConfirmCodeActivity.open(this, registrationData)
    }

    override fun showRegistrationWithVerification(registrationData: RegistrationData?, isLsDefineApiUri: Boolean?) {
        QrRegistrationActivity.open(this, registrationData, isLsDefineApiUri)
    }

    override fun openRegistrationScreen(registrationData: RegistrationData) {
        EnterAddressActivity.open(this, registrationData)
    }

    override fun showRegistrationRequest(response: RegistrationSettings) {
        val contactType = response.contactType

        val message = StringBuilder()
        // Joins the notice and a bold contact value, for example "Not found" and "123" become "Not
        // found\n<b>123</b>", then converts the result to plain text for the dialog.
        if (!TextUtils.isEmpty(response.noticeMessage)) {
            message.append(response.noticeMessage)
        }
        if (!TextUtils.isEmpty(response.contactValue)) {
            message.append("\n<b>").append(response.contactValue).append("</b>")
        }

        // Picks the Yes label from the contact type; any other type gives null.
        val yesMessage = when (contactType) {
            RegistrationSettings.ContactType.PHONE -> getString(R.string.call)
            RegistrationSettings.ContactType.EMAIL -> getString(R.string.write_email)
            else -> null
        }

        // Request code 1223 is the one that onYesClicked forwards to the controller.
        YesNoExtendedDialog.open(
            supportFragmentManager, R.drawable.ic_user_not_found,
            getString(R.string.user_not_found_title), Html.fromHtml(message.toString()).toString(),
            yesMessage, getString(R.string.cancel), 1223
        )
    }

    public override fun callToManager(contactValue: String) {
        try {
            // ACTION_DIAL only fills the dialer and does not place the call; if no app can handle
            // it, the exception is swallowed and nothing happens.
            val callUri = Uri.parse(getString(R.string.manager_phone_number, contactValue))
            startActivity(Intent(Intent.ACTION_DIAL, callUri))
        } catch (ignored: ActivityNotFoundException) {
        }
    }

    public override fun mailToManager(contactValue: String) {
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle that scheme.
        val emailIntent = Intent(Intent.ACTION_SENDTO)
        emailIntent.data = Uri.parse("mailto:$contactValue")
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.registration))
        startActivity(Intent.createChooser(emailIntent, getString(R.string.email_sending)))
    }

    override fun openRegistrationAddressesScreen(response: RegistrationSettings, registrationData: RegistrationData) {
        RegistrationAddressesActivity.open(this, response, registrationData)
    }

    override fun onYesClicked(requestCode: Int) {
        // Yes clicks from any other dialog are ignored here.
        if (requestCode == 1223) {
            controller?.userNotFoundButtonClicked()
        }
    }

    /**
     * No only closes the dialog.
     */
    override fun onNoClicked(requestCode: Int) {
        // nothing to do
    }

}
