/*
 * Collects a new pin in two entries while showing the registration progress passed in through
 * open. Each completed entry goes to the view model's setCode. The repeatInputCode event resets
 * the screen for the confirming entry, errorRepeatCode shows a pin error and reconnects the
 * keyboard, and showMain opens MainActivity. The progress extra must be present, because initView
 * and repeatInputCode dereference it with !!.
 */
package ru.velrefen.app.screens.newregistration.pincode.setpincode

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.View
import androidx.activity.viewModels
import ru.velrefen.R
import ru.velrefen.app.screens._base.BaseActivity
import ru.velrefen.app.screens.main.MainActivity
import ru.velrefen.databinding.ActivityPinCodeBinding
import ru.velrefen.domain.models.progress.RegistrationProgress
import ru.velrefen.utils.up

class PinCodeActivity : BaseActivity() {
    override val viewModel: PinCodeViewModel by viewModels()

    override fun setContentView() {
        binding = ActivityPinCodeBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    private lateinit var binding: ActivityPinCodeBinding
    /**
     * Being lazy, the extra is read only once, and the safe cast yields null when the extra is
     * missing or of another type.
     */
    private val progressRegistration by lazy {
        intent.getParcelableExtra<Parcelable>(PROGRESS) as? RegistrationProgress
    }

    override fun initView() {
        binding.progressRegistration.progress = progressRegistration!!.current
        binding.progressRegistration.max = progressRegistration!!.max
        binding.btnBack.setOnClickListener { onBackPressed() }
        binding.keyboard.setInputConnection(binding.pinView.inputConnection)
        binding.pinView.setOnPinCompleteListener { viewModel.setCode(it) }
    }

    override fun subscribeToViewModel() {
        viewModel.repeatInputCode.observe(this) { repeatInputCode() }
        viewModel.errorRepeatCode.observe(this) { showRepeatCodeError() }
        viewModel.showMain.observe(this) { MainActivity.open(this) }
    }

    private fun repeatInputCode() {
        progressRegistration?.up()
        binding.progressRegistration.progress = progressRegistration!!.current
        binding.title.setText(R.string.repeat_pin_code)
        // Clearing the hidden field makes the confirming entry start empty instead of holding the
        // first pin.
        binding.pinView.hiddenEditText.setText("")
        binding.hint.setVisibility(View.GONE)
    }

    private fun showRepeatCodeError() {
        binding.pinView.showPinError()
        binding.keyboard.setInputConnection(binding.pinView.inputConnection)
    }

    companion object {
        private const val PROGRESS = "PROGRESS"

        @JvmStatic
        fun open(context: Context, progress: RegistrationProgress) {
            val intent = Intent(context, PinCodeActivity::class.java)
            // The progress is stored under PROGRESS, and the lazy field reads it back with
            // getParcelableExtra.
            intent.putExtra(PROGRESS, progress)
            context.startActivity(intent)
        }
    }
}
