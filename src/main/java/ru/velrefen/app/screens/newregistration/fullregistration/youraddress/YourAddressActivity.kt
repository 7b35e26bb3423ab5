/*
 * Shows the address of the account found during registration and lets the user either go on to
 * full personal-data entry or report that the address is wrong. Other screens start it through
 * open, which packs the account, phone and progress as Intent extras. The activity reads these
 * lazily and passes them on to whichever screen comes next.
 */
package ru.velrefen.app.screens.newregistration.fullregistration.youraddress

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import androidx.activity.viewModels
import ru.velrefen.app.screens._base.BaseActivity
import ru.velrefen.app.screens.newregistration.fullregistration.ConnectionRequestActivity
import ru.velrefen.app.screens.newregistration.fullregistration.personaldata.full.PersonalDataFullActivity
import ru.velrefen.databinding.ActivityYourAddressBinding
import ru.velrefen.domain.models.FoundAccount
import ru.velrefen.domain.models.RegistrationData
import ru.velrefen.domain.models.progress.RegistrationProgress
import ru.velrefen.utils.up

class YourAddressActivity : BaseActivity() {
    private lateinit var binding: ActivityYourAddressBinding

    override val viewModel: YourAddressViewModel by viewModels()

    private val account: FoundAccount? by lazy {
        intent.getParcelableExtra(ACCOUNT)
    }
    private val progressRegistration: RegistrationProgress? by lazy {
        // The as? cast yields null if the extra is missing or of another type, and initView then
        // throws on the !! access.
        intent.getParcelableExtra<Parcelable>(PROGRESS) as? RegistrationProgress
    }

    override fun setContentView() {
        binding = ActivityYourAddressBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun initView() {
        binding.progressRegistration.setProgress(progressRegistration!!.current)
        binding.progressRegistration.setMax(progressRegistration!!.max)

        // If no account extra was given, the address is set to null.
        binding.foundAddress.text = account?.account?.fullAddress
        binding.btnBack.setOnClickListener { onBackPressed() }
        binding.nextButton.setOnClickListener { onPersonalDataActivity() }
        binding.btnWrongAddress.setOnClickListener { onConnectionRequestActivity() }
    }

    private fun onPersonalDataActivity() {
        // up() is applied to a copy that is then handed to the next screen.
        // Requires the ACCOUNT extra; without it, tapping Next throws.
        PersonalDataFullActivity.open(this, RegistrationData(intent.getStringExtra(PHONE)), account!!, progressRegistration!!.copy().apply { up() })
    }

    private fun onConnectionRequestActivity() {
        // A missing phone extra falls back to an empty string rather than failing.
        val phone = intent.getStringExtra(PHONE) ?: ""
        ConnectionRequestActivity.open(this, phone)
    }

    /**
     * Nothing is observed from the view model on this screen.
     */
    override fun subscribeToViewModel() {}

    companion object {
        private const val ACCOUNT = "ACCOUNT"
        private const val PHONE = "PHONE"
        private const val PROGRESS = "PROGRESS"

        @JvmStatic
        fun open(
            context: Context,
            foundAccount: FoundAccount,
            phone: String,
            progress: RegistrationProgress
        ) {
            val openYourAddress =
                Intent(context, YourAddressActivity::class.java).apply {
                    putExtra(ACCOUNT, foundAccount)
                    putExtra(PHONE, phone)
                    putExtra(PROGRESS, progress)
                }
            context.startActivity(openYourAddress)
        }
    }
}
