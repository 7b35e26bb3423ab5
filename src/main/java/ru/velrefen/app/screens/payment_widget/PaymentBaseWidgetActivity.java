/*
 * Hosts a payment form in a WebView and turns the form's navigation into an activity result.
 * onCreate reuses the controller saved under TAG or asks the subclass for a new one, then calls
 * initController, passes the intent's PaymentInfo and attaches the view. The controller later
 * calls showWidget with HTML or showWidgetFromUrl with a URL. The WebView client watches navigated
 * URLs for success and fail markers and finishes with the matching result. A back press yields
 * RESULT_PAYMENT_CANCELED unless success was already recorded, and onDestroy stores the controller
 * back in the StateSaver.
 */
package ru.velrefen.app.screens.payment_widget;

import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.velrefen.R;
import ru.velrefen.app.screens._base.AppActivity;
import ru.velrefen.app.screens._base.ui.StateSaver;
import ru.velrefen.app.screens._base.ui.dialog.MessageIconDialog;
import ru.velrefen.domain.models.PaymentInfo;
import ru.velrefen.helpers.AnalyticsHelper;

public abstract class PaymentBaseWidgetActivity extends AppActivity implements PaymentBaseWidgetViewOperations, MessageIconDialog.DialogButtonClickListener {
    public static final String TAG = PaymentBaseWidgetActivity.class.getName();
    
    public static final String EXTRA_PAYMENT_INFO = "PaymoWidgetActivity.EXTRA_PAYMENT_INFO";
    private static final String SUCCESS = "success.payments.example";
    private static final String FAIL = "fail.payments.example";
    private static final String SUCCESS_RBS = "payment-success";
    private static final String FAIL_RBS = "payment-fail";
    private static final String SUCCESS_RBS_CLUBBONUS = "Payment_Success=Yes";
    
    public static final int RESULT_PAYMENT_SUCCEEDED = 1213;
    public static final int RESULT_PAYMENT_FAILED = 1214;
    public static final int RESULT_PAYMENT_CANCELED = 1215;

    private WebView description;

    private StateSaver<PaymentBaseWidgetControllerOperations<PaymentBaseWidgetViewOperations>> stateSaver;

    protected PaymentBaseWidgetControllerOperations<PaymentBaseWidgetViewOperations> controller;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        description = findViewById(R.id.advert_description);
        description.setWebViewClient(new PaymoWidgetWebViewClient());
        // The form runs with JavaScript on, and its scripts may open windows without a user
        // gesture.
        description.getSettings().setJavaScriptEnabled(true);
        description.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        stateSaver = new StateSaver<>(getSupportFragmentManager());
        // A controller already in the field or saved under TAG is reused; getController is called
        // only when neither holds one.
        if (controller == null) {
            controller = stateSaver.get(TAG);
            if (controller == null) {
                controller = getController();
            }
        }
        initController();
        
        controller.setPaymentInfo((PaymentInfo) getIntent().getParcelableExtra(EXTRA_PAYMENT_INFO));
        // setPaymentInfo must come before onTakeView, because the controller reads the PaymentInfo
        // there to choose the payment system.
        controller.onTakeView(this, savedInstanceState != null);

        AnalyticsHelper.sendScreenEvent("Веб-виджет оплаты");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The controller is saved before the field is cleared, so the next onCreate can pick up
        // the same instance.
        stateSaver.put(TAG, controller);
        controller = null;
    }

    @Override
    public void showWidget(String html) {
        description.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    @Override
    public void showWidgetFromUrl(String url) {
        description.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        controller.onPaymentCancelled();
        // The controller hears of the cancel in every case. The canceled result is set only if no
        // success was recorded, so a result set earlier on the SUCCESS_RBS_CLUBBONUS marker
        // survives.
        if (!controller.getIsPaymentSuccess()) {
            setResult(RESULT_PAYMENT_CANCELED);
        }
        super.onBackPressed();
    }

    @Override
    public void onButtonClicked(int requestCode) {
        switch (requestCode) {
            // The load-error dialog uses this code, so dismissing it leaves the screen as a
            // cancel.
            case PaymentBaseWidgetController.ERROR_LOAD_PAYMO_CODE:
                onBackPressed();
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_paymo_widget;
    }

    @Override
    public int getToolbarTextColor() {
        return R.color.bkg_main_header;
    }

    @Override
    public boolean showBackButton() {
        return true;
    }

    private void showSuccess() {
        // The client is detached first, so no further URL reaches the marker checks while the
        // activity finishes.
        description.setWebViewClient(null);
        controller.onPaymentSucceeded();
        setResult(RESULT_PAYMENT_SUCCEEDED);
        finish();
    }

    private void showFail() {
        description.setWebViewClient(null);
        controller.onPaymentFailed();
        setResult(RESULT_PAYMENT_FAILED);
        finish();
    }

    public abstract PaymentBaseWidgetControllerOperations<PaymentBaseWidgetViewOperations> getController();

    public abstract void initController();

    private class PaymoWidgetWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Success is checked first, so a URL carrying both a success and a fail marker counts
            // as success. Returning true stops the WebView from loading the marker URL.
            if (url.contains(SUCCESS) || url.contains(SUCCESS_RBS)) {
                showSuccess();
                return true;
            } else if (url.contains(FAIL) || url.contains(FAIL_RBS)) {
                showFail();
                return true;
            } else {
                // This marker only records success and sets the result; the page still loads and
                // the activity stays open until the user leaves.
                if (url.contains(SUCCESS_RBS_CLUBBONUS)) {
                    controller.setIsPaymentSuccess(true);
                    setResult(RESULT_PAYMENT_SUCCEEDED);
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String urlRequest = request.getUrl().toString();
            if (urlRequest.contains(SUCCESS) || urlRequest.contains(SUCCESS_RBS)) {
                showSuccess();
                return true;
            } else if (urlRequest.contains(FAIL) || urlRequest.contains(FAIL_RBS)) {
                showFail();
                return true;
            } else {
                if (urlRequest.contains(SUCCESS_RBS_CLUBBONUS)) {
                    controller.setIsPaymentSuccess(true);
                    setResult(RESULT_PAYMENT_SUCCEEDED);
                }
            }
            return super.shouldOverrideUrlLoading(view, request);
        }
    }
}
