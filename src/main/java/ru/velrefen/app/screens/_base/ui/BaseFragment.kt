/*
 * Fragment base that calls initViews and then subscribeToViewModel in onViewCreated, and gathers
 * Rx subscriptions in one CompositeDisposable. onDestroyView clears the container, disposing the
 * current subscriptions but keeping it usable for the next view. onDestroy disposes it for good.
 */
package ru.velrefen.app.screens._base.ui

import android.os.Bundle
import android.view.View

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import ru.velrefen.app.screens._base.BaseViewModel

abstract class BaseFragment<T : BaseViewModel> : BaseSimpleFragment() {
    abstract val viewModel: BaseViewModel?
    abstract fun initViews()
    abstract fun subscribeToViewModel()
    protected val disposables = CompositeDisposable()

    /**
     * CompositeDisposable.add returns false and disposes the argument at once when the container
     * is already disposed.
     */
    protected fun addDisposable(disposable: Disposable): Boolean {
        return disposables.add(disposable)
    }

    protected fun addDisposables(vararg disposable: Disposable): Boolean {
        return disposables.addAll(*disposable)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        subscribeToViewModel()
    }

    override fun onDestroyView() {
        // Clearing happens before super so that subscriptions stop while the view still exists.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Final dispose runs in onDestroy; anything added afterwards is disposed at once.
        disposables.dispose()
    }

    /**
     * Lets a subscription end with .connect() instead of wrapping it in addDisposable; the add
     * result is dropped.
     */
    fun Disposable.connect() {
        this@BaseFragment.disposables.add(this)
    }
}
