/*
 * Scans a QR code to continue registration. The phone and RegistrationProgress arrive as extras
 * set by open and are read lazily. They are passed on to RegistrationInfoActivity, either with the
 * scanned text or, from the manual input button, without it. initView checks the camera permission
 * and requests it when it is missing. onResume starts the camera whenever the permission is held
 * and onPause stops it, so the preview runs only while the screen is in front. A denied request,
 * or one that needs a rationale, shows a message and the camera error view instead.
 */
package ru.velrefen.app.screens.newregistration.scan

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Parcelable
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.zxing.Result
import me.dm7.barcodescanner.zxing.ZXingScannerView
import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.app.screens._base.BaseActivity
import ru.velrefen.app.screens.newregistration.fullregistration.registrationinfo.RegistrationInfoActivity
import ru.velrefen.databinding.ActivityScanQrBinding
import ru.velrefen.domain.models.progress.RegistrationProgress

class ScanQrActivity : BaseActivity(), ZXingScannerView.ResultHandler {

    override val viewModel: ScanQrViewModel by viewModels()
    private lateinit var binding: ActivityScanQrBinding
    /**
     * Falls back to an empty string when the PHONE extra is absent.
     */
    private val phone: String by lazy {
        intent.getStringExtra(PHONE) ?: ""
    }
    private val progressRegistration: RegistrationProgress? by lazy {
        // The safe cast yields null when the extra is missing or of another type.
        intent.getParcelableExtra<Parcelable>(PROGRESS) as? RegistrationProgress
    }

    override fun setContentView() {
        binding = ActivityScanQrBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun initView() {
        binding.btnBack.setOnClickListener { onBackPressed() }
        binding.scannerView.setAutoFocus(true)

        // Hidden at start; the permission paths below show it again when the camera cannot be
        // used.
        binding.cameraErrorView.visibility = View.GONE

        binding.handInputButton.setOnClickListener {
            // Opens registration info without a scanned code, using the same phone and progress.
            RegistrationInfoActivity.open(this, phone, progressRegistration!!)
        }

        checkCameraPermission()
    }

    override fun subscribeToViewModel() {}

    override fun onResume() {
        super.onResume()
        val havePermission = PackageManager.PERMISSION_GRANTED
        // Restarts the camera that onPause stopped; without the permission it stays off.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == havePermission) {
            startCamera()
        }
    }

    override fun onPause() {
        super.onPause()
        // Releases the camera whenever the screen leaves the foreground, and onResume starts it
        // again.
        binding.scannerView.stopCamera()
    }

    private fun checkCameraPermission() {
        when {
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA
            ) != PackageManager.PERMISSION_GRANTED -> {
                requestCameraPermission()
            }
            else -> {
                onCameraPermissionGranted()
            }
        }
    }

    private fun requestCameraPermission() {
        // When Android reports that a rationale should be shown, the user is told about the
        // permission instead of being asked again.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(
                this, Manifest.permission.CAMERA
            )
        ) {
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.CAMERA),
                CAMERA_REQUEST_CODE
            )
        } else {
            showMessageCameraPermission()
        }
    }

    private fun onCameraPermissionGranted() {
        startCamera()
        binding.cameraErrorView.visibility = View.GONE
        binding.hint.setText(R.string.qr_hint)
        // The hint text and colour switch between the scan hint here and the error hint in
        // onPermissionDeny.
        binding.hint.setTextColor(ContextCompat.getColor(App.getContext(), R.color.on_bkg_main_on_photo))
    }

    private fun onPermissionDeny() {
        binding.cameraErrorView.visibility = View.VISIBLE
        binding.hint.setText(R.string.qr_error_hint)
        binding.hint.setTextColor(ContextCompat.getColor(App.getContext(), R.color.alert_main))
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            CAMERA_REQUEST_CODE -> {
                // An empty result array counts as a denial.
                if ((grantResults.isNotEmpty() && grantResults.first() == PackageManager.PERMISSION_GRANTED)) {
                    startCamera()
                } else {
                    showMessageCameraPermission()
                }
            }
        }
    }

    private fun startCamera() {
        binding.cameraErrorView.visibility = View.GONE
        // The handler must be set before the camera starts so that decoded codes reach
        // handleResult.
        binding.scannerView.setResultHandler(this)
        binding.scannerView.startCamera()
    }

    private fun showMessageCameraPermission() {
        showIconMessage(getString(R.string.error_camera_unavailable_title),
            getString(R.string.permissions_string_camera_help_text),
            1200)
        binding.cameraErrorView.visibility = View.VISIBLE
    }

    override fun handleResult(rawResult: Result?) {
        // A null result, or one without text, is ignored.
        rawResult?.text?.let {
            RegistrationInfoActivity.open(this, it, phone, progressRegistration!!)
        }
    }

    companion object {
        /**
         * Public, unlike PROGRESS, so the key can be used outside this class.
         */
        const val PHONE = "PHONE"
        private const val PROGRESS = "PROGRESS"
        /**
         * Matched in onRequestPermissionsResult to pick out this screen's camera request.
         */
        private const val CAMERA_REQUEST_CODE = 101

        @JvmStatic
        fun open(context: Context, phone: String, progress: RegistrationProgress) {
            val intent = Intent(context, ScanQrActivity::class.java)
            intent.putExtra(PHONE, phone)
            intent.putExtra(PROGRESS, progress)
            context.startActivity(intent)
        }
    }

    private val resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            when (result?.resultCode) {
                1200 -> {
                    if (result.resultCode == 10) onCameraPermissionGranted() else onPermissionDeny()
                }
                1220 -> {
                    if (result.resultCode == 15458) {
                        setResult(15458)
                        finish()
                    }
                }
                1222 -> if(result.resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }


}
