/*
 * Base fragment that builds its view from getLayoutView or a layout id and shows dialogs, toolbar
 * changes and loading indicators for MVC views. onCreate wires the optional view model's LiveData
 * to a waiting dialog, error and icon messages, and logout. onCreateView then calls
 * onCreateViewCustom, and onViewCreated calls initViews followed by subscribeToViewModel. Rx
 * subscriptions are collected in one CompositeDisposable that is disposed in onDestroy.
 */
package ru.velrefen.app.screens._base

import android.app.ProgressDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import ru.velrefen.R
import ru.velrefen.app.screens._base.controller.MVC
import ru.velrefen.app.screens._base.ui.BaseSimpleFragment
import ru.velrefen.app.screens._base.ui.dialog.MessageDialog
import ru.velrefen.app.screens._base.ui.dialog.MessageIconDialog
import ru.velrefen.app.screens._base.ui.dialog.WaitingDialog
import ru.velrefen.app.screens._base.ui.dialog.YesNoDialog
import ru.velrefen.app.screens.main.MainActivity
import ru.velrefen.helpers.ProfileHelper
import ru.velrefen.utils.isCommonAuth
import ru.velrefen.utils.isMoeAuth

abstract class AppFragment : BaseSimpleFragment(), MVC.ViewOperations {
    private var progressDialog: ProgressDialog? = null
    /**
     * Subclasses override this. It is read only once, in onCreate, so a view model that becomes
     * available later gets no observers.
     */
    open val viewModel: BaseViewModel? = null

    /**
     * Once onDestroy has disposed this container, RxJava disposes anything added to it afterwards
     * straight away.
     */
    protected val disposables = CompositeDisposable()

    protected fun addDisposable(disposable: Disposable) = disposables.add(disposable)

    protected fun addDisposables(vararg disposable: Disposable) = disposables.addAll(*disposable)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeViewModel()
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Views are set up before the view model subscriptions, so subscribers can rely on
        // initialised views.
        initViews()
        subscribeToViewModel()
    }

    @CallSuper
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // When getLayoutView returns null, the view is inflated from getLayoutId, so a subclass
        // must supply one of the two.
        var view = getLayoutView(inflater, container)

        if (view == null)
            view = inflater.inflate(getLayoutId(), container, false)

        onCreateViewCustom(inflater, container, savedInstanceState, view!!)

        return view
    }

    @CallSuper
    override fun onStart() {
        super.onStart()
    }

    private fun observeViewModel() {
        // This waiting dialog goes through parentFragmentManager, while showLoadingDialog and
        // hideLoadingDialog use childFragmentManager, so each one dismisses only its own instance.
        viewModel?.isLoading?.observe(this) {
            if (it) WaitingDialog.show(parentFragmentManager) else WaitingDialog.dismiss(parentFragmentManager)
        }
        // Errors are shown with an empty title, and the error code is passed as the dialog's
        // message id.
        viewModel?.responseError?.observe(this, { error ->
            showIconMessage("", error.errorMessage, error.code)
        })

        viewModel?.iconMessage?.observe(this) {
            showIconMessage(it, "", 1201)
        }

        viewModel?.logOutEvent?.observe(this) {
            logout()
        }
    }

    fun getMainActivity(): MainActivity? = activity as? MainActivity

    fun setupToolbar() {
        (activity as? MainActivity)?.mainIcon?.apply {
            visibility = if (needsShowMainIcon()) View.VISIBLE else View.GONE
        }
    }

    fun hideToolbar() {
        (activity as? MainActivity)?.supportActionBar?.apply {
            hide()
        }
    }

    fun showToolbar() {
        (activity as? MainActivity)?.supportActionBar?.apply {
            show()
        }
    }

    override fun showMessage(text: String, messageId: Int) =
        MessageDialog.open(this, text, messageId)

    override fun showIconMessage(title: String, msg: String, messageId: Int) =
        MessageIconDialog.open(this, R.drawable.ic_alert, title, msg, getString(R.string.ok), messageId)

    override fun showYesNoDialog(
        text: String,
        yesButton: String,
        noButton: String,
        messageId: Int
    ) = YesNoDialog.open(this, text, yesButton, noButton, messageId)


    /**
     * 1201 is the message id that every default overload in this class passes to the dialogs.
     */
    override fun showMessage(text: String) = showMessage(text, 1201)

    override fun showIconMessage(text: String) =
        showIconMessage(getString(R.string.new_version_default_title_4_0_0), text, 1201)

    override fun showLoadingDialog() {
        WaitingDialog.show(childFragmentManager)
    }

    override fun showLoadingDialog(message: String) {
        // Any dialog already showing is closed first, so the new message replaces it. An
        // IllegalStateException from showing the dialog is ignored.
        hideLoadingDialog()
        try {
            showLoadingDialogNoRemove(message)
        } catch (ex: IllegalStateException) {
        }
    }

    override fun showLoadingDialogNoRemove(message: String) {
        // A dialog is created only when none exists, so calling this while one is shown leaves
        // that dialog and its message unchanged.
        if (progressDialog == null) {
            try {
                @Suppress("DEPRECATION")
                progressDialog = ProgressDialog(activity)
                progressDialog?.apply {
                    @Suppress("DEPRECATION")
                    setCancelable(false)
                    @Suppress("DEPRECATION")
                    setMessage(message)
                    @Suppress("DEPRECATION")
                    show()
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun hideLoadingDialog() {
        // Exceptions from dismiss are ignored, and the reference is cleared anyway so the next
        // call can create a new dialog.
        if (progressDialog != null) {
            progressDialog?.also {
                try {
                    it.dismiss()
                } catch (e: Exception) {
                }
            }
            progressDialog = null
        }
        WaitingDialog.dismiss(childFragmentManager)
    }

    protected fun showDialogFragment(dialogFragment: DialogFragment) {
        // The class name serves as the tag, so a second dialog of the same class is not shown
        // while one is still attached.
        if (childFragmentManager.findFragmentByTag(dialogFragment.javaClass.name) == null) {
            dialogFragment.show(childFragmentManager, dialogFragment.javaClass.name)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    /**
     * Lets a subclass write subscription.connect() to add the subscription to the container
     * disposed in onDestroy.
     */
    fun Disposable.connect() {
        disposables.add(this)
    }

    override fun logout() {
        ProfileHelper.logout(requireActivity(), isMoeAuth(), isCommonAuth())
    }

    abstract fun clearStackBeforeOpen(): Boolean

    @LayoutRes
    open fun getLayoutId(): Int = -1

    /**
     * onCreateView calls this with the final non-null view, before onViewCreated runs.
     */
    @CallSuper
    abstract fun onCreateViewCustom(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
        view: View
    )

    open fun initViews() {}

    open fun subscribeToViewModel() {}

    open fun getMenuId() = R.menu.empty_menu

    open fun getTitle() : String = ""

    fun getToolbarTextColor() = R.color.on_bkg_main_header

    open fun showBackButton() = true

    open fun canOnBackPressed() : Boolean = false

    protected open fun needsShowMainIcon() = false
}
