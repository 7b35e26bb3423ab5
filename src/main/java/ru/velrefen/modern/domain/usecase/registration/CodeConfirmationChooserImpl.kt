/*
 * A stateless singleton implements the chooser by finding the settings entry for the event's type
 * and returning that entry's first confirmation type.
 */
package ru.velrefen.modern.domain.usecase.registration

import ru.velrefen.modern.domain.data.model.RegistrationSettings
import ru.velrefen.modern.domain.data.network.dto.UserActionEvent
import ru.velrefen.modern.domain.data.network.dto.registration.CodeConfirmationType

object CodeConfirmationChooserImpl: CodeConfirmationChooser {
    override fun chooseConfirmationType(
        uaEvent: UserActionEvent,
        registrationSettings: RegistrationSettings
    ): CodeConfirmationType {
        // Only the first entry whose eventType equals the event's is used. No match throws
        // IllegalArgumentException listing all entries, while a matching entry with an empty list
        // makes first() throw NoSuchElementException.
        return registrationSettings.codeConfirmations.firstOrNull {
            it.uaEvent.eventType == uaEvent.eventType
        }?.codeConfirmations?.first()?: throw IllegalArgumentException(
            "Cannot find code confirmation for $uaEvent. Available type = ${registrationSettings.codeConfirmations.joinToString()}"
        )
    }
}
