package ru.velrefen.app.screens.addpersonalaccount

import java.util.Date

import ru.velrefen.app.screens._base.controller.MVC

/**
 * Controller of the add-account screen: collects account number, receipt sum and period and sends
 * them.
 */
interface AddPersonalAccountControllerOperations<V : AddPersonalAccountViewOperations> : MVC.ControllerOperations<V> {
    fun setAccount(account: String)

    /**
     * Sum of the receipt in rubles.
     */
    fun setSum(sum: Double)

    fun setReceiptPeriod(date: Date)

    fun nextClicked()
}
