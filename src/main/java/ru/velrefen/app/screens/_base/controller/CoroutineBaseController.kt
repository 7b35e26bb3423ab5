package ru.velrefen.app.screens._base.controller

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren

open class CoroutineBaseController<V : MVC.ViewOperations?> :
    BaseController<V>() {
    /**
     * SupervisorJob keeps one failing coroutine from cancelling the others.
     */
    protected val controllerScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onLossView() {
        super.onLossView()
        // Running coroutines are cancelled; the scope stays usable for the next view.
        controllerScope.coroutineContext.cancelChildren()
    }
}
