/*
 * Shows the accrual rules screen. Overrides give the base activity its layout id and turn on the
 * back button, and onCreate sets the toolbar title and makes the close button act as back.
 */
package ru.velrefen.app.screens.payment.tariff

import android.os.Bundle

import androidx.appcompat.widget.AppCompatTextView

import ru.velrefen.R
import ru.velrefen.app.screens._base.AppActivity

class PaymentsTariffInfoActivity : AppActivity() {

    lateinit var buttonClose: AppCompatTextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setToolbarTitle(getString(R.string.text_accrual_rules))

        buttonClose = findViewById(R.id.buttonClosePaymentTariffInfo)
        // Closing goes through onBackPressed, so it behaves the same as the system back action.
        buttonClose.setOnClickListener({ v -> this.onBackPressed() })
    }

    override fun showBackButton() = true

    override fun getLayoutId(): Int {
        return R.layout.activity_payments_tariff_info
    }
}
