/*
 * Declares what the bottom panel's controller can show: the sum, commission, payment basis and
 * insurance, auto-payment info and offer link, the delay notice, the pay button state, and the
 * cashback and Google Pay entries. Google Pay has its own path: a web view for the extra check,
 * then success or error, with or without a code.
 */
package ru.velrefen.app.screens.payment.bottom;

import androidx.annotation.Nullable;

import ru.velrefen.app.screens._base.controller.MVC;
import ru.velrefen.domain.models.ConfigurationItem;
import ru.velrefen.domain.models.PaymentInfo;
import ru.velrefen.domain.models.adapter_items.AutoPaymentInfo;

public interface PaymentBottomViewOperations extends MVC.ViewOperations {

    void showAutoPaymentInfo(AutoPaymentInfo autoPaymentInfo);

    void showOfferLink(String url);

    void hideOfferLink();

    void showCommission(CharSequence commissionText);

    void showSum(String formattedPrice);

    void showPaymentDelay(boolean show);

    void showPaymentInfo(PaymentInfo paymentInfo);

    void showConfigurationItemInfo(ConfigurationItem configurationItem);

    void showPaymentBasis(String paymentBasis);

    void showPaymentInsurance(String paymentInsurance);

    void showGooglePayWebView(String acsUrl, String termUrl, String md, String pareq);

    void successGooglePay();

    void openBonusesUrl(String url);

    void errorGooglePay();

    /**
     * The code is nullable, so an error may arrive without one.
     */
    void errorGooglePay(@Nullable Integer code);

    /**
     * Opens the payment widget for a payment over several addresses.
     */
    void showPayScreen(PaymentInfo paymentInfo);

    /**
     * Opens the payment widget for one address.
     */
    void showPayScreen(PaymentInfo paymentInfo, ConfigurationItem configurationItem);

    void updatePayButton(boolean enable);

    void showCashbackMir();

    void openCashbackMir(String url);

    void showGPay();

    void hideGPay();

    void setEmail(String email);

    void goneEmailNotVerified();

    void visibilityEmailNotVerified();
}
