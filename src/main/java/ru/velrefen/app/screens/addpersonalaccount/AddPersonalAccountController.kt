/*
 * Collects the account number, sum and receipt period into one AccountData and, when the view
 * reports a next click, submits it through LoginModel. A loading dialog stays on screen until the
 * request succeeds or fails.
 */
package ru.velrefen.app.screens.addpersonalaccount

import java.math.BigDecimal
import java.util.Date

import ru.velrefen.app.screens._base.controller.BaseController
import ru.velrefen.data.models.LoginModel
import ru.velrefen.domain.interactor.LoginModelOperations
import ru.velrefen.domain.models.AccountData
import ru.velrefen.modern.helpers.DatesHelper

class AddPersonalAccountController<V : AddPersonalAccountViewOperations> : BaseController<V>(), AddPersonalAccountControllerOperations<V> {
    private var loginModel: LoginModelOperations? = null
    private lateinit var accountData: AccountData

    override fun onTakeView(view: V, fromSaveInstanceState: Boolean) {
        super.onTakeView(view, fromSaveInstanceState)
        loginModel = LoginModel
        // Each call creates a new AccountData with all three values null, replacing any values set
        // before.
        accountData = AccountData(null, null, null)
    }

    override fun setAccount(account: String) {
        accountData.accountNumber = account
    }

    override fun setSum(sum: Double) {
        // Converts to hundredths through the decimal string, so 12.5 becomes 1250; digits past the
        // second decimal place are dropped, so 12.345 gives 1234.
        val balance = BigDecimal(sum.toString()).movePointRight(2).toLong()
        accountData.utilitiesBalance = balance
    }

    override fun setReceiptPeriod(date: Date) {
        accountData.date = DatesHelper.getDateForRequestDetail(date)
        val view = getView()
        if (view != null) {
            view.showReceiptPeriod(date)
        }
    }

    override fun nextClicked() {
        getView()?.showLoadingDialog()
        // On success the view is notified first and the dialog is hidden afterwards; on failure
        // the dialog is hidden and the error message is shown.
        loginModel?.addPersonalAccount(accountData, {
            getView()?.successAddedPersonalAccount()
            getView()?.hideLoadingDialog()
        }, {
            getView()?.hideLoadingDialog()
            getView()?.showIconMessage(it.message)
        })
    }
}
