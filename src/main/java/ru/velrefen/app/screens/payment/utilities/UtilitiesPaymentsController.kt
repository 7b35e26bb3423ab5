/*
 * Fits the shared payments controller to utilities. It reads the utilities balance and the
 * utilities auto-payment from the personal account, and it loads payment history page by page.
 * loadPage asks the payment model for one page of fixed size covering utilities, utilities with
 * insurance and tickets. On success it passes the list and the more-pages flag to the loader, and
 * it hides the loading indicator on both success and failure.
 */
package ru.velrefen.app.screens.payment.utilities

import ru.velrefen.app.screens._base.controller.PaginationController
import ru.velrefen.app.screens.payment.PaymentsController
import ru.velrefen.app.screens.payment.PaymentsViewOperations
import ru.velrefen.domain.models.AutoPayment
import ru.velrefen.domain.models.ConfigurationItem
import ru.velrefen.domain.models.Payment
import ru.velrefen.domain.models.PaymentInfo
import ru.velrefen.domain.models.PersonalAccount

class UtilitiesPaymentsController<V : PaymentsViewOperations>(configurationItem: ConfigurationItem)
    : PaymentsController<V>(configurationItem) {

    override fun getServiceType(): PaymentInfo.Type {
        return PaymentInfo.Type.UTILITIES
    }

    override fun getBalance(personalAccount: PersonalAccount?): Double {
        // A null account throws here, whereas getAutoPayment returns null for one.
        return personalAccount!!.utilitiesBalance
    }

    internal fun getAutoPaymentUtilities(personalAccount: PersonalAccount): AutoPayment {
        return personalAccount.autoPaymentUtilities
    }

    override fun getAutoPayment(personalAccount: PersonalAccount?): AutoPayment? {
        return personalAccount?.autoPaymentUtilities
    }

    override fun loadPage(page: Int, itemsLoader: PaginationController.ItemsLoader<Payment>?) {

        // Needs mConfigurationItem.personalAccount to be set. The type filter mixes two enum names
        // with the plain ticket string.
        paymentModel.loadUtilitiesAndTicketsPayments(
            mConfigurationItem.personalAccount!!.id, page, DEFAULT_PAGE_SIZE, listOf(
                PaymentInfo.Type.UTILITIES.name,
                PaymentInfo.Type.UTILITIES_WITH_INSURANCE.name, SERVICE_TYPE_TICKET
            ), { list, hasMore ->
                itemsLoader?.onItemsLoaded(list, hasMore)
                // Loading is hidden only after the items are handed over.
                view?.hideLoading()
            }, { e ->
                view?.hideLoading()
                // The error goes to the base handler once loading is hidden.
                handleError(e)
            })
    }

    companion object {

        /**
         * A filter value sent as a raw string next to the enum names.
         */
        private const val SERVICE_TYPE_TICKET = "TICKET"
    }
}
