/*
 * Makes the Google Pay client and the JSON requests sent through it, all from the constants below.
 * getIsReadyToPayRequest and getPaymentDataRequest both start from getBaseRequest (API version
 * 2.0) and add a card payment method. The ready-to-pay request carries only the bare card method.
 * The payment request uses the card method extended with the gateway tokenization and adds the
 * transaction and merchant info. No state is shared: each call builds fresh objects.
 */
package ru.velrefen.app.googlepayutils.util;

import android.app.Activity;

import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * Builds the Google Pay client and the JSON requests for it: card payments in roubles, tokenized
 * for the payment gateway, whose token the backend then charges.
 */
public final class PaymentsUtil {

    /**
     * Read only by createPaymentsClient; the request JSON does not carry the environment, so it is
     * switched only here.
     */
    private static final int PAYMENTS_ENVIRONMENT = WalletConstants.ENVIRONMENT_PRODUCTION;
    private static final String GATEWAY = "paymo";
    private static final String GATEWAY_MERCHANT_ID = "velrefen";
    private static final String CURRENCY_CODE = "RUB";
    private static final String COUNTRY_CODE = "RU";
    /**
     * Both arrays are copied into a new JSONArray on each call, keeping this order.
     */
    private static final String[] ALLOWED_CARD_NETWORKS = {"MASTERCARD", "VISA"};
    private static final String[] ALLOWED_AUTH_METHODS = {"PAN_ONLY", "CRYPTOGRAM_3DS"};

    private PaymentsUtil() {
    }

    public static PaymentsClient createPaymentsClient(Activity activity) {
        Wallet.WalletOptions walletOptions = new Wallet.WalletOptions.Builder()
                .setEnvironment(PAYMENTS_ENVIRONMENT)
                .build();
        return Wallet.getPaymentsClient(activity, walletOptions);
    }

    /**
     * The request asking whether the user can pay with a card through Google Pay.
     */
    public static JSONObject getIsReadyToPayRequest() throws JSONException {
        JSONObject request = getBaseRequest();
        // The readiness check lists the allowed auth methods and networks but no tokenization.
        request.put("allowedPaymentMethods", new JSONArray().put(getBaseCardPaymentMethod()));
        return request;
    }

    /**
     * The payment request for a sum in kopecks: 12345 is sent as the final price "123.45".
     */
    public static JSONObject getPaymentDataRequest(long priceKopecks) throws JSONException {
        JSONObject request = getBaseRequest();
        // getCardPaymentMethod puts the tokenization into a new base method object, so the
        // readiness request never gets it.
        request.put("allowedPaymentMethods", new JSONArray().put(getCardPaymentMethod()));
        request.put("transactionInfo", getTransactionInfo(priceKopecks));
        // The merchant name sent is the same constant used as gatewayMerchantId.
        request.put("merchantInfo", new JSONObject().put("merchantName", GATEWAY_MERCHANT_ID));
        return request;
    }

    private static JSONObject getBaseRequest() throws JSONException {
        return new JSONObject()
                .put("apiVersion", 2)
                .put("apiVersionMinor", 0);
    }

    private static JSONObject getBaseCardPaymentMethod() throws JSONException {
        JSONObject parameters = new JSONObject()
                .put("allowedAuthMethods", new JSONArray(ALLOWED_AUTH_METHODS))
                .put("allowedCardNetworks", new JSONArray(ALLOWED_CARD_NETWORKS));
        return new JSONObject()
                .put("type", "CARD")
                .put("parameters", parameters);
    }

    private static JSONObject getCardPaymentMethod() throws JSONException {
        JSONObject tokenizationSpecification = new JSONObject()
                .put("type", "PAYMENT_GATEWAY")
                .put("parameters", new JSONObject()
                        .put("gateway", GATEWAY)
                        .put("gatewayMerchantId", GATEWAY_MERCHANT_ID));
        // JSONObject.put returns the same object, so this is the fresh base method with one more
        // key.
        return getBaseCardPaymentMethod()
                .put("tokenizationSpecification", tokenizationSpecification);
    }

    private static JSONObject getTransactionInfo(long priceKopecks) throws JSONException {
        return new JSONObject()
                .put("totalPrice", BigDecimal.valueOf(priceKopecks, 2).toPlainString())
                .put("totalPriceStatus", "FINAL")
                .put("countryCode", COUNTRY_CODE)
                .put("currencyCode", CURRENCY_CODE);
    }
}
