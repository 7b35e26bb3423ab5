/*
 * Runs a ZXing camera preview that hands the first non-empty decoded text to QrNewReceiptActivity,
 * and also offers typing the requisites in with no text. The camera permission is asked for in
 * onCreate. The camera is then started from onResume or from the permission callback and stopped
 * in onPause, with cameraStarted keeping it from starting twice. A successful payment from the
 * receipt screen is passed on to the caller and closes the scanner.
 */
package ru.velrefen.app.screens.qr.scanner;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;
import ru.velrefen.R;
import ru.velrefen.app.screens._base.AppActivity;
import ru.velrefen.app.screens.payment_widget.PaymentBaseWidgetActivity;
import ru.velrefen.app.screens.qr.new_receipt.QrNewReceiptActivity;

/**
 * Scans the QR code of a receipt and opens the receipt for payment; the requisites may also be
 * typed in instead. A successful payment closes the scanner with the same result.
 */
public class QrScannerActivity extends AppActivity implements ZXingScannerView.ResultHandler {
    /**
     * Identifies this screen's permission request in onRequestPermissionsResult.
     */
    private static final int CAMERA_REQUEST_CODE = 101;
    private static final int REQUEST_NEW_RECEIPT = 1220;

    private ZXingScannerView scannerView;
    private View cameraErrorView;
    private TextView hint;
    /**
     * True between startCamera and onPause, so onResume and a granted permission do not both start
     * the camera.
     */
    private boolean cameraStarted;

    @Override
    public int getLayoutId() {
        return R.layout.activity_qr_scanner;
    }

    @Override
    public boolean showBackButton() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.qr_scanner_title));
        scannerView = findViewById(R.id.scanner_view);
        cameraErrorView = findViewById(R.id.camera_error_view);
        hint = findViewById(R.id.hint);
        scannerView.setAutoFocus(true);
        findViewById(R.id.hand_input_button).setOnClickListener(v -> openReceipt(null));
        cameraErrorView.setVisibility(View.GONE);
        // Without the permission the system dialog is shown; onResume skips the camera until the
        // grant arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is released whenever the screen leaves the foreground; clearing the flag lets
        // the next onResume start it again.
        scannerView.stopCamera();
        cameraStarted = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != CAMERA_REQUEST_CODE) return;
        // An empty grantResults, as when the request is cancelled, is treated as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            // Without the camera the requisites can still be typed in.
            cameraErrorView.setVisibility(View.VISIBLE);
            hint.setText(R.string.qr_scanner_camera_error);
        }
    }

    private void startCamera() {
        if (cameraStarted) return;
        cameraStarted = true;
        cameraErrorView.setVisibility(View.GONE);
        hint.setText(R.string.qr_scanner_hint);
        // The handler is set before starting, so the first decoded code reaches handleResult.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

    /**
     * The decoded text of a scanned code; an empty one is ignored and scanning goes on.
     */
    @Override
    public void handleResult(Result rawResult) {
        String text = rawResult == null ? null : rawResult.getText();
        if (text == null || text.isEmpty()) {
            // The scanner stops delivering results after one, so the preview is resumed with this
            // handler to keep scanning.
            scannerView.resumeCameraPreview(this);
            return;
        }
        openReceipt(text);
    }

    private void openReceipt(String qrText) {
        Intent intent = new Intent(this, QrNewReceiptActivity.class);
        // Null text, from the typing button, opens an empty form because no extra is added.
        if (qrText != null) intent.putExtra(QrNewReceiptActivity.EXTRA_QR_TEXT, qrText);
        startActivityForResult(intent, REQUEST_NEW_RECEIPT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as backing out of the form, leaves the scanner open; the camera
        // starts again in onResume.
        if (requestCode == REQUEST_NEW_RECEIPT && resultCode == PaymentBaseWidgetActivity.RESULT_PAYMENT_SUCCEEDED) {
            setResult(resultCode);
            finish();
        }
    }
}
