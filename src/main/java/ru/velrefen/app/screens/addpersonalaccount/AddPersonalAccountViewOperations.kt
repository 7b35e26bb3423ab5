package ru.velrefen.app.screens.addpersonalaccount

import java.util.Date

import ru.velrefen.app.screens._base.controller.MVC

/**
 * View of the screen that adds another personal account to the signed-in user.
 */
interface AddPersonalAccountViewOperations : MVC.ViewOperations {
    fun successAddedPersonalAccount()

    fun showReceiptPeriod(receiptPeriod: Date)
}
