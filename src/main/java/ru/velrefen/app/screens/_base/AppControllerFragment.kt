/*
 * Links a controller to the fragment's view. The controller is created once in onCreateViewCustom
 * and is given this fragment as its view in onViewCreated. It is released in whichever of onDetach
 * or onDestroy runs first.
 */
package ru.velrefen.app.screens._base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import ru.velrefen.app.screens._base.controller.MVC

abstract class AppControllerFragment<V : MVC.ViewOperations, C : MVC.ControllerOperations<V>> : AppFragment() {
    protected var controller: C? = null

    override fun onCreateViewCustom(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?, view: View) {
        if (controller == null) {
            controller = getControllerInstance()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast works only if the subclass implements V. The flag is true when the fragment is
        // being restored from saved state.
        controller?.onTakeView(this as V, savedInstanceState != null)
    }

    override fun onDetach() {
        detachViewInController()
        super.onDetach()
    }


    override fun onDestroy() {
        detachViewInController()
        super.onDestroy()
    }

    /**
     * Because controller is set to null here, whichever of onDetach or onDestroy runs second finds
     * no controller, so onLossView runs only once.
     */
    private fun detachViewInController() {
        controller?.onLossView()

        controller = null
    }

    protected abstract fun getControllerInstance(): C

    override fun clearStackBeforeOpen() = false
}
