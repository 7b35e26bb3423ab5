package ru.velrefen.app.screens.newregistration.scan

import ru.velrefen.app.screens._base.BaseViewModel

/**
 * The scanner screen keeps no state of its own: a scanned text goes straight to the next screen.
 */
class ScanQrViewModel : BaseViewModel()
