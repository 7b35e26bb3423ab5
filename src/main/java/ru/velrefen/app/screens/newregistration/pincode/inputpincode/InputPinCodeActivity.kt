/*
 * Lets a returning user enter their pin. The keyboard widget types into the pin view, and a
 * completed pin goes to the view model's checkCode. Three observed events carry the result:
 * restart sends the user to StartActivity and closes this screen, startMain opens MainActivity
 * with the bundle last passed to open, and errorPin marks the pin view as wrong. The binding is
 * assigned in setContentView, so that override must run before initView or subscribeToViewModel
 * touch it.
 */
package ru.velrefen.app.screens.newregistration.pincode.inputpincode

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import ru.velrefen.R
import ru.velrefen.app.screens._base.BaseActivity
import ru.velrefen.app.screens.main.MainActivity
import ru.velrefen.app.screens.newregistration.start.StartActivity
import ru.velrefen.app.widgets.PinView
import ru.velrefen.databinding.ActivityInputPinCodeBinding

class InputPinCodeActivity : BaseActivity() {
    override val viewModel: InputCodeViewModel by viewModels()

    override fun setContentView() {
        binding = ActivityInputPinCodeBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    /**
     * As a lateinit property, reading it before setContentView has assigned it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ActivityInputPinCodeBinding

    override fun initView() {
        binding.forgotCode.setOnClickListener { viewModel.reset() }
        binding.keyboard.setInputConnection(findViewById<PinView>(R.id.pinView).inputConnection)
        binding.pinView.setOnPinCompleteListener { viewModel.checkCode(it) }
    }

    override fun subscribeToViewModel() {
        viewModel.restart.observe(this) {
            StartActivity.open(this)
            finish()
        }
        viewModel.startMain.observe(this) {
            // This uses the companion-held bundle, not the intent extra, and this activity is left
            // open afterwards.
            MainActivity.openWithoutAnimation(this, notificationBundle)
        }
        viewModel.errorPin.observe(this) {
            binding.pinView.showPinError()
        }
    }

    companion object {
        /**
         * Held in the companion, so it outlives this activity. Each open replaces it, a null
         * bundle included.
         */
        private var notificationBundle: Bundle? = null

        @JvmStatic
        fun open(context: Context, bundle: Bundle?) {
            val intent = Intent(context, InputPinCodeActivity::class.java)
            notificationBundle = bundle
            if (bundle != null) {
                intent.putExtra(MainActivity.NAVIGATION_BUNDLE_EXTRA, bundle)
            }
            context.startActivity(intent)
        }
    }
}
