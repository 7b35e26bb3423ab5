/*
 * A registration screen that shows the current step on a progress bar and offers two ways forward:
 * scanning a QR code or entering data by hand. It reads the phone and RegistrationProgress passed
 * in through open(). Each choice forwards the phone and a progress advanced by one step to the
 * next screen.
 */
package ru.velrefen.app.screens.newregistration

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.appcompat.app.AppCompatActivity
import ru.velrefen.app.screens.newregistration.fullregistration.registrationinfo.RegistrationInfoActivity
import ru.velrefen.app.screens.newregistration.scan.ScanQrActivity
import ru.velrefen.databinding.ActivityAisMainBinding
import ru.velrefen.domain.models.progress.RegistrationProgress
import ru.velrefen.utils.up

class AisMainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityAisMainBinding

    /**
     * Read once on first access; the !! uses in onCreate and in the click handlers mean the screen
     * must be started with a progress extra, as open() does, or it throws.
     */
    private val progressRegistration: RegistrationProgress? by lazy {
        intent.getParcelableExtra<Parcelable>(PROGRESS) as? RegistrationProgress
    }
    /**
     * A missing phone extra becomes an empty string rather than null.
     */
    private val phone: String by lazy {
        intent.getStringExtra(PHONE) ?: ""
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAisMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.progressRegistration.progress = progressRegistration!!.current
        binding.progressRegistration.max = progressRegistration!!.max
        binding.btnBack.setOnClickListener {
            onBackPressed()
        }

        binding.scanButton.setOnClickListener {
            onScanQrScreen()
        }

        binding.manualButton.setOnClickListener {
            onRegistrationInfoScreen()
        }
    }

    private fun onScanQrScreen() {
        // Each tap calls up() on a copy, so going back and choosing again starts from the same step.
        ScanQrActivity.open(this, phone, progressRegistration!!.copy().apply { up() })
    }

    private fun onRegistrationInfoScreen() {
        // Same rule as the scan button: the stored progress stays unchanged and only the copy is
        // advanced with up().
        RegistrationInfoActivity.open(this, phone, progressRegistration!!.copy().apply { up() })
    }

    companion object {
        val TAG = AisMainActivity::class.java.name
        const val PHONE = "PHONE"
        /**
         * Private, so only open() writes it, while PHONE is public.
         */
        private const val PROGRESS = "PROGRESS"

        @JvmStatic
        fun open(context: Context, phone: String, progress: RegistrationProgress) {
            context.startActivity(Intent(context, AisMainActivity::class.java).apply {
                putExtra(PHONE, phone)
                putExtra(PROGRESS, progress)
            })
        }
    }
}
