/*
 * Builds a swipeable onboarding screen from three parallel resource arrays, then sends the user
 * either onward to phone entry or login, or to the QR scanner after a camera permission check. The
 * view model decides whether the QR button is shown and which next screen to open. The activity
 * only reacts to the view model's three LiveData and finishes itself when leaving for phone or
 * login. On the QR path, a click creates a PermissionsChecker. If the permission is denied,
 * PermissionsActivity is started for a result under REQUEST_CODE_CAMERA. A refusal there shows a
 * yes/no dialog whose "yes" opens the system permission settings.
 */
package ru.velrefen.app.screens.newregistration.onboarding

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.content.Intent.FLAG_ACTIVITY_NO_ANIMATION
import android.view.View
import androidx.activity.viewModels
import dagger.hilt.android.AndroidEntryPoint
import ru.velrefen.R
import ru.velrefen.app.screens._base.BaseActivity
import ru.velrefen.app.screens._base.ui.dialog.MessageIconDialog
import ru.velrefen.app.screens._base.ui.dialog.YesNoExtendedDialog
import ru.velrefen.app.screens.login.login.LoginActivity
import ru.velrefen.app.screens.newregistration.phone.PhoneActivity
import ru.velrefen.app.screens.permissions.PermissionsActivity
import ru.velrefen.app.screens.permissions.PermissionsChecker
import ru.velrefen.app.screens.qr.scanner.QrScannerActivity
import ru.velrefen.databinding.ActivityDemonstrationBinding
import ru.velrefen.helpers.DeviceHelper

@AndroidEntryPoint(BaseActivity::class)
class OnBoardingActivity : Hilt_OnBoardingActivity(), YesNoExtendedDialog.ActionListener {

    override val viewModel by viewModels<OnBoardingViewModel>()

    /**
     * Null until the QR button is first clicked; a new checker is built on every click, just
     * before checkCameraPermission reads it.
     */
    private var checker: PermissionsChecker? = null
    private val permissions = arrayOf(Manifest.permission.CAMERA)

    /**
     * Assigned in setContentView, so any code that touches binding must run after that override.
     */
    private lateinit var binding: ActivityDemonstrationBinding

    override fun setContentView() {
        binding = ActivityDemonstrationBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun initView() {
        with(binding) {
            indicators.setResources(
                R.layout.demo_slider_indicator,
                R.drawable.slider_indicator_demonstration_checked,
                R.drawable.slider_indicator_demonstration
            )
            // The three arrays are read in parallel by index, and the loop count comes from images
            // alone, so titles and descriptions need an entry for every image index; for example,
            // three images give items 0, 1 and 2.
            val images = resources.obtainTypedArray(R.array.demonstration_images)
            val titles = resources.obtainTypedArray(R.array.demonstration_titles)
            val descriptions = resources.obtainTypedArray(R.array.demonstration_descriptions)
            val data = mutableListOf<OnBoardingItem>()
            repeat(
                times = images.length()
            ) { i ->
                val image = images.getResourceId(i, -1)
                // If an entry holds no resource reference, -1 is stored instead.
                val title = titles.getResourceId(i, -1)
                val description = descriptions.getResourceId(i, -1)
                data.add(
                    OnBoardingItem(image, title, description)
                )
            }
            // Recycled only after the loop, because each item keeps plain ids and no longer needs
            // the arrays.
            images.recycle()
            titles.recycle()
            descriptions.recycle()
            // The adapter gets the fragment manager, the page items and the indicator view;
            // setupListener is called only after the adapter has been set on the pager.
            val onBoardingAdapter = OnBoardingAdapter(
                supportFragmentManager,
                data,
                indicators
            )
            container.adapter = onBoardingAdapter
            onBoardingAdapter.setupListener(container)

            // The button does not navigate by itself: the view model picks phone or login, and the
            // observers below do the navigation.
            loginButton.setOnClickListener { viewModel.onNextScreen() }
            qrButton.setOnClickListener {
                checker = PermissionsChecker(this@OnBoardingActivity)
                checkCameraPermission()
            }
        }
    }

    override fun subscribeToViewModel() {
        // The navigation observers ignore the posted Boolean; any emitted value triggers the
        // screen change.
        viewModel.showQrButton.observe(this) { showQrButton(it) }
        viewModel.onPhoneActivity.observe(this) { onPhoneActivity() }
        viewModel.onLoginActivity.observe(this) { onLoginScreen() }
    }

    private fun showQrButton(show: Boolean) {
        // GONE rather than INVISIBLE, so a hidden button takes no layout space.
        binding.qrButton.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun checkCameraPermission() {
        // The safe call yields Boolean?, so a null checker counts as "not denied" and goes
        // straight to the scanner.
        if (checker?.permissionsDenied(permissions) == true) {
            PermissionsActivity.startActivityForResult(
                this,
                REQUEST_CODE_CAMERA, R.string.permissions_string_camera_help_text,
                permissions
            )
        } else {
            onCameraPermissionGranted()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the camera request code is handled. Any other result for it, including a cancelled
        // activity, is treated as a denial.
        when (requestCode) {
            REQUEST_CODE_CAMERA -> {
                if (resultCode == PermissionsActivity.PERMISSIONS_GRANTED) {
                    onCameraPermissionGranted()
                } else {
                    onPermissionDeny()
                }
            }
        }
    }

    override fun onYesClicked(requestCode: Int) {
        when (requestCode) {
            // Only the permissions-screen dialog code is acted on; other codes are ignored.
            REQUEST_CODE_PERMISSIONS_SCREEN -> DeviceHelper.openPermissionsScreen(this)
        }
    }

    /**
     * Declining the dialog only closes it and leaves the user on onboarding.
     */
    override fun onNoClicked(requestCode: Int) {}

    private fun onCameraPermissionGranted() {
        // The scanner receives a fixed integer source value under a literal extra key.
        startActivity(
            Intent(this, QrScannerActivity::class.java)
                .putExtra("QrScannerActivity.EXTRA_SOURCE", 1293)
        )
    }

    private fun onPermissionDeny() {
        // The dialog carries REQUEST_CODE_PERMISSIONS_SCREEN, so onYesClicked can tell that this
        // dialog was confirmed.
        YesNoExtendedDialog.open(
            supportFragmentManager,
            R.drawable.ic_no_camera,
            getString(R.string.error_camera_unavailable_title),
            getString(R.string.error_camera_unavailable_subtitle),
            getString(R.string.error_camera_unavailable_yes),
            getString(R.string.cancel),
            REQUEST_CODE_PERMISSIONS_SCREEN
        )
    }

    private fun onLoginScreen() {
        LoginActivity.open(this)
        // Finishing removes onboarding from the back stack, so pressing Back on the next screen
        // does not return here.
        finish()
    }

    private fun onPhoneActivity() {
        PhoneActivity.open(this, false)
        finish()
    }

    /**
     * Shows base-class messages with an alert icon and a single OK button, passing messageId
     * through to the dialog.
     */
    override fun showIconMessage(title: String?, msg: String?, messageId: Int) {
        MessageIconDialog.open(
            this,
            R.drawable.ic_alert,
            title,
            msg,
            getString(R.string.ok),
            messageId
        )
    }

    companion object {
        /**
         * These codes separate the permission activity's result from the dialog's button
         * callbacks.
         */
        private const val REQUEST_CODE_CAMERA = 1200
        private const val REQUEST_CODE_PERMISSIONS_SCREEN = 1227

        @JvmStatic
        fun open(context: Context, isClearBackStack: Boolean = false) {
            val intent = Intent(context, OnBoardingActivity::class.java)
            // Assigning flags replaces any earlier ones. For example, open(ctx, true) ends up with
            // CLEAR_TOP, NO_ANIMATION and NEW_TASK, while false gives only the last two.
            if (isClearBackStack) {
                intent.flags = FLAG_ACTIVITY_CLEAR_TOP
            }
            intent.addFlags(FLAG_ACTIVITY_NO_ANIMATION)
            // NEW_TASK allows a Context that is not an Activity to start this screen.
            intent.addFlags(FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
