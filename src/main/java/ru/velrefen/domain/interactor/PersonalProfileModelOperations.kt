/*
 * Two personal-account operations that report through Kotlin lambdas instead of listener
 * interfaces. One resends receipts to an e-mail address. The other switches receipt delivery and
 * returns the resulting PersonalAccount.
 */
package ru.velrefen.domain.interactor

import ru.velrefen.app.screens._base.controller.MVC
import ru.velrefen.data.ModelError
import ru.velrefen.domain.models.PersonalAccount

/**
 * Receipt delivery of a personal account: paper or e-mail.
 */
interface PersonalProfileModelOperations : MVC.ModelOperations {

    fun resendEmailForReceipts(
        personalAccountId: Long,
        email: String,
        onSuccess: () -> Unit,
        onError: (ModelError) -> Unit
    )

    /**
     * receiptsEmail is nullable, while resendEmailForReceipts requires a non-null email.
     */
    fun setReceiveTypeForReceipts(
        personalAccountId: Long,
        isReceiveByMail: Boolean,
        receiptsEmail: String?,
        onSuccess: (PersonalAccount) -> Unit,
        onError: (ModelError) -> Unit
    )
}
