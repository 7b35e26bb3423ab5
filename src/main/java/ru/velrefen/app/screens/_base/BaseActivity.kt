/*
 * Base activity that sets up each screen in a fixed order and turns events from its view model
 * into dialogs. onCreate calls the subclass hooks setContentView, initView and
 * subscribeToViewModel, in that order. onStart then, once per activity instance, observes the view
 * model's isLoading, responseError and iconMessage. It shows or dismisses a waiting dialog for
 * loading and opens an icon message dialog for errors and messages. Subclasses supply the view
 * model and the three hooks.
 */
package ru.velrefen.app.screens._base

import android.content.Context
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import ru.velrefen.App
import ru.velrefen.R
import ru.velrefen.app.screens._base.ui.dialog.MessageIconDialog
import ru.velrefen.app.screens._base.ui.dialog.WaitingDialog

abstract class BaseActivity : AppCompatActivity() {
    abstract val viewModel: BaseViewModel
    abstract fun setContentView()

    abstract fun initView()
    abstract fun subscribeToViewModel()

    /**
     * Uses the alert icon and an "ok" button, and passes messageId through to the dialog
     * unchanged.
     */
    open fun showIconMessage(title: String?, msg: String?, messageId: Int) {
        MessageIconDialog.open(
            this, R.drawable.ic_alert, title, msg, getString(R.string.ok),
            messageId
        )
    }

    open fun showIconMessage(
        icon: Int?,
        title: String?, msg: String?,
        buttonMessage: String?, messageId: Int
    ) {
        // The parameters are read-only, so local copies shadow them to apply defaults: a null icon
        // becomes R.drawable.ic_alert and a null button text becomes the "ok" string.
        var icon: Int? = icon
        var buttonMessage = buttonMessage
        if (icon == null) {
            icon = R.drawable.ic_alert
        }
        if (buttonMessage == null) {
            buttonMessage = getString(R.string.ok)
        }
        MessageIconDialog.open(this, icon, title, msg, buttonMessage, messageId)
    }

    /**
     * Works only when some view holds focus, since its window token is needed; with no focused
     * view nothing happens.
     */
    fun hideKeyboard() {
        val view = this.currentFocus
        if (view != null) {
            val intr = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            intr.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    fun showKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Built anew on every read from a color resource, resolved through App.getContext() rather
     * than this activity; subclasses may override it.
     */
    open val alertColor: ColorStateList
        get() = ColorStateList.valueOf(
            ContextCompat.getColor(
                App.getContext(),
                R.color.alert_main
            )
        )

    open val mainTextColor: ColorStateList
        get() = ColorStateList.valueOf(
            ContextCompat.getColor(
                App.getContext(),
                R.color.on_bkg_additional_basic
            )
        )

    /**
     * Layout comes first so that initView can reach the views, and subscribing comes last so
     * observers see fully set-up views.
     */
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView()
        initView()
        subscribeToViewModel()
    }

    /**
     * onStart runs again after every stop, so this flag keeps each observer from being registered
     * more than once on the same owner.
     */
    private var observersAdded = false

    protected override fun onStart() {
        super.onStart()
        if (observersAdded) return
        observersAdded = true
        // Each true value opens the waiting dialog and each false value closes it.
        viewModel.isLoading.observe(this, Observer { isLoading: Boolean ->
            if (isLoading) {
                WaitingDialog.show(supportFragmentManager)
            } else {
                WaitingDialog.dismiss(supportFragmentManager)
            }
        })
        // The error's code becomes the dialog's message id, and its errorMessage becomes the body
        // text.
        viewModel.responseError.observe(this, { error ->
            showIconMessage(
                getString(R.string.new_version_default_title_4_0_0),
                error.errorMessage,
                error.code
            )
        })
        // Plain messages always use the fixed message id 1201.
        viewModel.iconMessage.observe(this, { message ->
            showIconMessage(
                getString(R.string.new_version_default_title_4_0_0),
                message,
                1201
            )
        })
    }
}
