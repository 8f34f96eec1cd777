package com.norneno.presentation.utils

import android.graphics.Rect
import android.view.View
import app.ui.base.BaseActivity
import app.ui.helpers.descendants
import app.ui.helpers.hideKeyboard
import com.google.android.material.appbar.AppBarLayout

/**
 * Keeps a screen's content view in step with its activity:
 * - update (after the view is created and after a configuration change) shows the activity's app
 *   bar fully expanded again and lays the view out anew for the new size;
 * - while started, a change of the view's height (the soft keyboard opening or closing) scrolls
 *   the focused field back into sight;
 * - stop closes the keyboard and drops the focus, so neither is left over when the user returns.
 */
class LifecycleHelper(private val activity: BaseActivity, private val view: View) {

    private val focusRect = Rect()

    private val layoutListener = View.OnLayoutChangeListener { _, _, top, _, bottom, _, oldTop, _, oldBottom ->
        if (bottom - top != oldBottom - oldTop) {
            view.findFocus()?.let { focused ->
                focused.getDrawingRect(focusRect)
                focused.requestRectangleOnScreen(focusRect)
            }
        }
    }

    private var started = false

    fun update() {
        // Only the first AppBarLayout found is expanded, without animation.
        activity.window?.decorView?.descendants
            ?.filterIsInstance<AppBarLayout>()
            ?.firstOrNull()
            ?.setExpanded(true, false)
        view.requestLayout()
    }

    fun start() {
        // The flag keeps the listener from being added twice, so repeated start and stop calls
        // change nothing.
        if (started) return
        started = true
        view.addOnLayoutChangeListener(layoutListener)
    }

    fun stop() {
        if (!started) return
        started = false
        view.removeOnLayoutChangeListener(layoutListener)
        view.findFocus()?.let { focused ->
            focused.hideKeyboard()
            focused.clearFocus()
        }
    }
}
