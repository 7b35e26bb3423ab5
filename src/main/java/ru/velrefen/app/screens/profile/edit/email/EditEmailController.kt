/*
 * Holds the email being edited on the given User and keeps the form in step with it. Attaching the
 * view seeds email from mainEmail and shows it, and each setEmail re-checks the value for
 * blankness. actionButtonClicked submits email through the user model only when isEmailValid
 * holds.
 */
package ru.velrefen.app.screens.profile.edit.email

import ru.velrefen.app.screens._base.controller.BaseController
import ru.velrefen.data.models.UserModel
import ru.velrefen.domain.interactor.UserModelOperations
import ru.velrefen.domain.models.user.User

class EditEmailController<V : EditEmailViewOperations> (private val cachedUserInfo: User?) : BaseController<V>() {

    private val userModel: UserModelOperations = UserModel()

    override fun onTakeView(view: V, fromSaveInstanceState: Boolean) {
        super.onTakeView(view, fromSaveInstanceState)
        cachedUserInfo?.let {
            it.email = it.mainEmail
            this.view?.showEmail(it.mainEmail)
        }
        updateForm()
    }

    fun setEmail(email: String) {
        cachedUserInfo?.email = email
        updateForm()
    }

    fun actionButtonClicked() {
        if (cachedUserInfo != null && cachedUserInfo.isEmailValid) {
            userModel.updateEmail(cachedUserInfo.email, {
                view?.hideLoadingDialog()
                view?.showInfoDialog()
                view?.closeScreenWithSuccess(cachedUserInfo)
            }) { error -> handleError(error) }
        } else {
            view?.showEmailFieldErrorNotValid()
        }
    }

    private fun updateForm() {
        // A null user counts as blank, so the form shows the empty error, and through the fragment
        // the action button stays disabled.
        if(cachedUserInfo?.email.isNullOrBlank()) {
            view?.showEmailFieldErrorEmpty()
        } else {
            view?.hideEmailFieldError()
        }
    }
}
