/*
 * Minimal fragment base: onCreateView runs the onBeforeCreateView hook, then returns whatever
 * getLayoutView builds. Because getLayoutView returns null by default, the fragment has no view
 * unless a subclass overrides it. It also offers helpers for the keyboard, toasts and colors. Most
 * of these quietly do nothing when the fragment is detached; hideKeyboard without arguments
 * instead throws through requireActivity.
 */
package ru.velrefen.app.screens._base.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

abstract class BaseSimpleFragment : Fragment() {
    open fun getLayoutView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return null
    }

    open fun onBeforeCreateView() {}
    open fun onBackPressed() {}
    /**
     * requireActivity throws if the fragment is not attached; when the fragment has no view, a
     * null token is passed on.
     */
    fun hideKeyboard() {
        val imm =
            requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view?.applicationWindowToken, 0)
    }

    fun hideKeyboard(view: View) {
        // This needs an attached fragment: with no context, null reaches the cast to a non-null
        // InputMethodManager and it throws.
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Returns null when detached, so no toast is shown, and Unit once a long toast has been shown.
     */
    fun showToast(resourceId: Int): Unit? {
        return context?.let {
            Toast.makeText(it, resourceId, Toast.LENGTH_LONG).show()
        }
    }

    fun showToast(text: String): Unit? {
        return context?.let {
            Toast.makeText(it, text, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Returns 0 when detached, which as an ARGB color is fully transparent.
     */
    fun getColor(colorRes: Int): Int {
        val color = context?.let {
            ContextCompat.getColor(it, colorRes)
        } ?: 0
        return color
    }

    /**
     * The hook runs before the view is built, so subclasses can prepare state that getLayoutView
     * relies on.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        onBeforeCreateView()
        return getLayoutView(inflater, container)
    }
}
