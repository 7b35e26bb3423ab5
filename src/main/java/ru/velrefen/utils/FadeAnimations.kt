/*
 * Fades views in and out with ViewPropertyAnimator, 300 ms by default. Each animated call cancels
 * any running animation first, so a fade that interrupts another one starts from the current
 * alpha.
 */
package ru.velrefen.utils

import android.view.View

private const val DEFAULT_DURATION: Long = 300L
private const val OPAQUE = 1f
private const val TRANSPARENT = 0f

fun View.fadeIn(animated: Boolean = true, onAnimationEnd: (() -> Unit)? = null, duration: Long = DEFAULT_DURATION) {
    // A hidden view is reset to transparent so the fade starts from zero. A view that is already
    // visible and fully opaque is left alone, and onAnimationEnd is not called.
    if (visibility != View.VISIBLE) alpha = TRANSPARENT
    if (alpha < OPAQUE) {
        visibility = View.VISIBLE

        if (animated) {
            animate().cancel()
            animate().alpha(OPAQUE).setDuration(duration).withEndAction(onAnimationEnd)
        } else {
            alpha = OPAQUE
        }
    }
}

fun View.fadeOut(animated: Boolean = true, hideAfterFade: Boolean = true, onAnimationEnd: (() -> Unit)? = null, duration: Long = DEFAULT_DURATION) {
    // A view that is not visible is left untouched, and onAnimationEnd is not called; the callback
    // also never runs when animated is false.
    if (visibility == View.VISIBLE) {
        if (animated) {
            animate().cancel()
            animate()
                    .alpha(TRANSPARENT)
                    .setDuration(duration)
                    .withEndAction {
                        // The callback runs before the view is set to GONE.
                        onAnimationEnd?.invoke()
                        if (hideAfterFade) {
                            visibility = View.GONE
                        }
                    }
        } else if (hideAfterFade) {
            visibility = View.GONE
        }
    }
}
