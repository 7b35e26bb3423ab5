package ru.velrefen.app.screens.newregistration.fullregistration.youraddress

import ru.velrefen.app.screens._base.BaseViewModel

/**
 * The address screen only shows the found account; loading and errors are the base ones.
 */
class YourAddressViewModel : BaseViewModel()
