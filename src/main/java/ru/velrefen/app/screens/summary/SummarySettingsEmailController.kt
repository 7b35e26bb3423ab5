/*
 * Drives the screen where the user chooses whether receipts for a personal account come by mail or
 * to an email address. When the view is taken, it shows the account's unconfirmed receipts address
 * if there is one, else the confirmed one. It also fetches the user profile and prefills the basic
 * email when the account has neither address. newEmail's setter shows or hides the empty-field
 * error on every assignment. onSaveClicked either sends the mail choice directly or validates the
 * address first, and the save callback closes the screen.
 */
package ru.velrefen.app.screens.summary

import android.util.Patterns

import ru.velrefen.app.screens._base.controller.BaseController
import ru.velrefen.data.models.PersonalProfileModel
import ru.velrefen.data.models.UserModel
import ru.velrefen.domain.interactor.PersonalProfileModelOperations
import ru.velrefen.domain.models.PersonalAccount

class SummarySettingsEmailController<V : SummarySettingsEmailViewOperations>(
    private val personalAccount: PersonalAccount
) : BaseController<V>() {

    private val model: PersonalProfileModelOperations

    init {
        model = PersonalProfileModel()
    }

    /**
     * A missing preference on the account counts as receiving by mail.
     */
    var receiveByMail: Boolean = personalAccount.receiveReceiptByMail ?: true

    var newEmail: String = ""
        set(value) {
            if (value.isBlank()) {
                view?.showEmailFieldErrorEmpty()
            } else {
                view?.hideEmailFieldError()
            }
            field = value
        }

    override fun onTakeView(view: V, fromSaveInstanceState: Boolean) {
        super.onTakeView(view, fromSaveInstanceState)

        loadUserInfo()

        this.view?.setInitialState(
            if (personalAccount.newNotConfirmedReceiptsEmail == null) personalAccount.receiptsEmail
            else personalAccount.newNotConfirmedReceiptsEmail
        )
    }

    private fun loadUserInfo() {
        val userModel = UserModel()
        userModel.getUserInfo(
            onSuccess = { responseDetail ->
                responseDetail.user?.let { user ->
                    // An address already set on the account stays in the field (setInitialState put
                    // it there), so the basic email does not replace it.
                    val accountEmail = personalAccount.newNotConfirmedReceiptsEmail
                        ?: personalAccount.receiptsEmail
                    if (!accountEmail.isNullOrEmpty()) return@let
                    var basicEmail = ""
                    // If several emails are marked basic, the last one wins; with none, basicEmail
                    // stays empty and the assignment below shows the empty-field error.
                    user.emails.forEach {
                        if (it.basic) {
                            basicEmail = it.email
                        }
                    }
                    if (isViewAttached()) {
                        view?.fillEmail(basicEmail)
                    }
                    newEmail = basicEmail
                }
            },
            onError = { handleError(it) }
        )
    }

    fun onSaveClicked() {
        // Mail delivery needs no address, so validation is skipped.
        if (receiveByMail) {
            setReceiveTypeForReceipts()
        } else {
            if (isEmailValid()) {
                setReceiveTypeForReceipts()
            } else {
                // A blank address gets the empty-field message; any other value that fails the
                // Android email pattern gets the not-valid message.
                if (newEmail.isBlank()) view?.showEmailFieldErrorEmpty()
                else view?.showEmailFieldErrorNotValid()
            }
        }
    }

    private fun setReceiveTypeForReceipts() {
        view?.showLoadingDialog()
        model.setReceiveTypeForReceipts(
            personalAccountId = personalAccount.id,
            isReceiveByMail = receiveByMail,
            receiptsEmail = if (receiveByMail) null else newEmail,
            onSuccess = {
                view?.hideLoadingDialog()
                if (it.newNotConfirmedReceiptsEmail != null) {
                    // The info dialog appears only when the response carries an unconfirmed
                    // receipts address, and it is shown before the screen closes.
                    view?.showInfoDialog()
                }
                view?.closeScreen()
            },
            onError = {
                handleError(it)
            }
        )
    }

    private fun isEmailValid() =
        Patterns.EMAIL_ADDRESS.matcher(newEmail).matches()
}
