package com.norneno.domain.network.request

import app.ui.base.BaseActivity
import com.norneno.domain.error.ErrorHandler
import java.lang.ref.WeakReference

/**
 * A request whose answer is for an activity. Errors are shown there through [ErrorHandler] (which
 * logs them and shows the dialog its type calls for), after the [onError] hook has run. The
 * activity is held weakly, and nothing is delivered once it is destroyed.
 */
open class DataRequestImpl<T>(activity: BaseActivity) : DataRequest<T>() {

    private val activityRef = WeakReference(activity)

    override val owner: BaseActivity?
        get() = activityRef.get()

    override val isOwnerGone: Boolean
        get() = activityRef.get()?.isDestroyed ?: true

    override fun reportError(error: Throwable) {
        val activity = owner
        // A finishing activity still exists but gets no dialog; the error is only logged.
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            super.reportError(error)
            return
        }
        ErrorHandler(activity).handleError(error)
    }
}
