/*
 * Entry screen that waits briefly after each resume, then asks the view model to pick the first
 * screen. Notification extras from the launching intent go to the view model, and later reach the
 * pin-code or main screen through notificationBundle. Live data events from the view model pick
 * the destination. Each navigation helper starts its target and finishes this activity, so back
 * navigation never returns here. The powered-by footer is filled for all but one flavour, and
 * tapping it opens an external page.
 */
package ru.velrefen.app.screens.newregistration.start

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.viewModels

import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.app.screens._base.BaseActivity
import ru.velrefen.app.screens.login.login.LoginActivity
import ru.velrefen.app.screens.main.MainActivity
import ru.velrefen.app.screens.newregistration.onboarding.OnBoardingActivity
import ru.velrefen.app.screens.newregistration.phone.PhoneActivity
import ru.velrefen.app.screens.newregistration.pincode.inputpincode.InputPinCodeActivity
import ru.velrefen.app.screens.newregistration.reregistration.ReRegistrationActivity
import ru.velrefen.utils.isCommonAuth
import ru.velrefen.utils.isMoeAuth

class StartActivity : BaseActivity() {

    companion object {

        /**
         * Marks the delayed message; handleMessage ignores any other what value.
         */
        const val PAUSE_MSG = 19191

        fun open(context: Context) {
            // NEW_TASK with CLEAR_TASK makes this screen the root of a fresh task and drops
            // activities already in it, which also lets non-activity contexts start it.
            Intent(context, StartActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                context.startActivity(this)
            }
        }
    }

    override val viewModel: StartViewModel by viewModels()

    /**
     * Null until the first onResume.
     */
    private var pauseHandler: Handler? = null

    override fun initView() {
        // Only the footer text and logo depend on the flavour; the click listener below is
        // attached either way.
        if (App.getContext().getString(R.string.flavour_matreshka) != "CityBusiness"){
            initPoweredView()
        }

        // Nullable lookup, so a layout without powered_layout skips the listener instead of
        // crashing.
        findViewById<View?>(R.id.powered_layout)?.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example")))
        }
    }

    override fun setContentView() {
        setContentView(R.layout.activity_start)
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so the view model receives the extras again whenever the screen
        // returns to the front.
        if (intent.extras != null) viewModel.setBundleFromNotification(intent.extras!!)
        // Opens the first screen after a short delay
        pauseHandler = object : Handler(mainLooper) {
            // A new handler is built on each resume; onPause removes its pending call, so only one
            // 1200 ms call to openFirstScreen is queued at a time.
            override fun handleMessage(msg: Message) {
                when (msg.what) {
                    PAUSE_MSG -> {
                        viewModel.openFirstScreen()
                    }
                }
            }
        }.also { it.sendEmptyMessageDelayed(PAUSE_MSG, 1200) }
    }

    override fun onPause() {
        // Drops the pending call so openFirstScreen cannot fire while the screen is paused.
        pauseHandler?.removeMessages(PAUSE_MSG)
        super.onPause()
    }

    /**
     * Observers are bound to this activity's lifecycle, so navigation events are handled only
     * while it is active.
     */
    override fun subscribeToViewModel() {
        viewModel.onPhoneActivity.observe(this) {
            onPhoneActivity()
        }
        viewModel.navigateToPinCode.observe(this) {
            onInputPinCodeActivity()
        }
        viewModel.navigateToInputPhone.observe(this) {
            // errorFindUser below uses the same rule: phone entry when isMoeAuth or isCommonAuth
            // holds, otherwise the login screen.
            if (isMoeAuth() || isCommonAuth()) {
                onPhoneActivity()
            } else {
                onLoginScreen()
            }
        }
        viewModel.navigateToMainScreen.observe(this) {
            onMainActivity()
        }
        viewModel.navigateToDemonstration.observe(this) {
            onOnBoardingScreen()
        }
        viewModel.errorFindUser.observe(this) {
            if (isMoeAuth() || isCommonAuth()) {
                onPhoneActivity()
            } else {
                onLoginScreen()
            }
        }
        // The emitted value is the token passed on to ReRegistrationActivity.
        viewModel.navigateToReregistration.observe(this, ::onReRegistrationActivity)
    }

    private fun initPoweredView() {
        val powered = findViewById<TextView?>(R.id.text_powered)
        val imagePowered = findViewById<ImageView?>(R.id.image_powered)

        // The footer changes only when both views exist in the layout.
        if (powered != null && imagePowered != null) {
            powered.text = App.getContext().getString(R.string.powered)
            imagePowered.setImageResource(R.drawable.ic_velrefen_base_logo)
            powered.isAllCaps = true
        }
    }


    private fun onInputPinCodeActivity(){
        // Forwards the notification extras saved in onResume.
        InputPinCodeActivity.open(this, viewModel.notificationBundle)
        finish()
    }

    private fun onOnBoardingScreen() {
        OnBoardingActivity.open(this)
        finish()
    }

    private fun onReRegistrationActivity(token: String){
        ReRegistrationActivity.open(this, token)
        finish()
    }

    private fun onMainActivity(){
        MainActivity.openWithoutAnimation(this, viewModel.notificationBundle)
        finish()
    }

    private fun onLoginScreen(){
        LoginActivity.open(this)
        finish()
    }

    private fun onPhoneActivity(){
        PhoneActivity.open(this, false)
        finish()
    }
}
