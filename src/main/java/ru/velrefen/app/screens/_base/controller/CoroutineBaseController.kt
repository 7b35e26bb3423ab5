package ru.velrefen.app.screens._base.controller

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

open class CoroutineBaseController<V : MVC.ViewOperations?> :
    BaseController<V>() {
    /**
     * SupervisorJob keeps one failing coroutine from cancelling the others.
     */
    protected val controllerScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onLossView() {
        super.onLossView()
        // After cancel, coroutines launched in this scope no longer run.
        controllerScope.cancel()
    }
}
