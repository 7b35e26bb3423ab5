/*
 * Declares how to pick the code confirmation type for a user action event from the registration
 * settings.
 */
package ru.velrefen.modern.domain.usecase.registration

import ru.velrefen.modern.domain.data.model.RegistrationSettings
import ru.velrefen.modern.domain.data.network.dto.UserActionEvent
import ru.velrefen.modern.domain.data.network.dto.registration.CodeConfirmationType

interface CodeConfirmationChooser {
    fun chooseConfirmationType(uaEvent: UserActionEvent, registrationSettings: RegistrationSettings): CodeConfirmationType
}
