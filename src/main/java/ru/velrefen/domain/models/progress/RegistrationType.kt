package ru.velrefen.domain.models.progress

/**
 * Sign-up flows; value is the number of steps of the flow, counted from its first screen to the
 * repeated PIN entry.
 */
enum class RegistrationType(val value: Int) {
    /** Address typed in, personal data, password, PIN, PIN again. */
    NEW(5),
    /** Choice of QR or account, account data, address, personal data, password, PIN, PIN again. */
    AIS(7),
    /** New password, PIN, PIN again. */
    FORGOT_PASSWORD(3),
    /** Account data, address when it is to be confirmed, personal data, password, PIN, PIN again. */
    FULL(6),
    /** Address from the list, personal data, password, PIN, PIN again. */
    FULL_WITH_ADDRESS_LIST(5),
    /** Password, PIN, PIN again. */
    SET_PASSWORD(3),
    /** PIN, PIN again. */
    PIN_CODE(2),
    /** Notice, e-mail, password, PIN, PIN again. */
    RE_REGISTRATION(5)
}
