/*
 * Scans a receipt's QR code with the camera and forwards to the account step, with or without the
 * scanned text. The camera permission is asked for in onCreate. The camera starts in onResume or
 * on a granted result and stops in onPause; without permission an error view and another hint show
 * instead. The scan handler and the manual button both go through openAccountInfo. It takes the
 * registration data passed in, fills it from the QR text if there is one, and passes it on with
 * the flag given to open().
 */
package ru.velrefen.app.screens.autoverification.qr;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;
import ru.velrefen.R;
import ru.velrefen.app.screens._base.AppActivity;
import ru.velrefen.app.screens.autoverification.account_info.AccountInfoActivity;
import ru.velrefen.databinding.ActivityQrRegistrationBinding;
import ru.velrefen.domain.models.RegistrationData;

/**
 * First step of the registration by account: the receipt's QR code is scanned to fill the account
 * data, or the user goes on to type it. Both lead to the account step.
 */
public class QrRegistrationActivity extends AppActivity implements ZXingScannerView.ResultHandler {

    /**
     * The registration data travels as a Parcelable, and the flag as a plain boolean.
     */
    public static final String EXTRA_REGISTRATION_DATA = "QrRegistrationActivity.EXTRA_REGISTRATION_DATA";
    public static final String EXTRA_IS_LS_DEFINE_API_URI = "QrRegistrationActivity.EXTRA_IS_LS_DEFINE_API_URI";

    /**
     * Matched in onRequestPermissionsResult to tell this camera request apart from any other.
     */
    private static final int CAMERA_REQUEST_CODE = 102;

    private ActivityQrRegistrationBinding binding;

    public static void open(Context context, RegistrationData registrationData, Boolean isLsDefineApiUri) {
        Intent intent = new Intent(context, QrRegistrationActivity.class);
        intent.putExtra(EXTRA_REGISTRATION_DATA, registrationData);
        // A null Boolean counts as false; unboxing it directly would throw.
        intent.putExtra(EXTRA_IS_LS_DEFINE_API_URI, isLsDefineApiUri != null && isLsDefineApiUri);
        context.startActivity(intent);
    }

    @Override
    public View getLayoutView() {
        binding = ActivityQrRegistrationBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public boolean showBackButton() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.registration));
        binding.scannerView.setAutoFocus(true);
        binding.manualButton.setOnClickListener(v -> openAccountInfo(null));
        // Asks only when permission is not granted yet; the answer arrives in
        // onRequestPermissionsResult. onResume checks again, so a grant made elsewhere is picked
        // up on return.
        if (!hasCameraPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (hasCameraPermission()) {
            startCamera();
        } else {
            showCameraUnavailable();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera whenever the screen leaves the foreground; onResume starts it again.
        binding.scannerView.stopCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_REQUEST_CODE) {
            // An empty results array means the request was interrupted, and it counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                showCameraUnavailable();
            }
        }
    }

    /**
     * The text of a scanned code; a null result is ignored.
     */
    @Override
    public void handleResult(Result rawResult) {
        // Empty text is ignored as well, so only a non-empty code moves the flow on.
        if (rawResult != null && !TextUtils.isEmpty(rawResult.getText())) {
            openAccountInfo(rawResult.getText());
        }
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void startCamera() {
        // Can run from both onResume and the permission result. It also clears the error view and
        // hint left by showCameraUnavailable.
        binding.cameraErrorView.setVisibility(View.GONE);
        binding.hint.setText(R.string.qr_hint);
        binding.scannerView.setResultHandler(this);
        binding.scannerView.startCamera();
    }

    private void showCameraUnavailable() {
        binding.cameraErrorView.setVisibility(View.VISIBLE);
        binding.hint.setText(R.string.qr_error_hint);
    }

    /**
     * A QR text fills the account number, sum, period and names of the data before it goes on.
     */
    private void openAccountInfo(String qrText) {
        RegistrationData registrationData = getIntent().getParcelableExtra(EXTRA_REGISTRATION_DATA);
        // When the caller passed no data, the flow starts from an empty RegistrationData.
        if (registrationData == null) {
            registrationData = new RegistrationData();
        }
        if (qrText != null) {
            registrationData.setQrResult(qrText);
        }
        // The flag is passed on unchanged, and it defaults to false when the extra is absent.
        AccountInfoActivity.open(this, registrationData, getIntent().getBooleanExtra(EXTRA_IS_LS_DEFINE_API_URI, false));
    }
}
