package com.norneno.domain.network.request

import androidx.annotation.MainThread
import app.ui.base.BaseActivity
import com.norneno.domain.offers.ErrorLogger
import com.norneno.presentation.base.view.ProgressView

/**
 * The receiving end of one server call: what to do with the answer or the error, the view that
 * shows progress meanwhile, and how the call is treated. Every hook runs on the main thread.
 *
 * An error first reaches the [onError] hook, then it is shown to the user, unless the request is
 * silent or [setShowErrors] turned that off. A plain DataRequest has no screen, so it only logs
 * it; [DataRequestImpl] belongs to an activity and shows it there.
 */
open class DataRequest<T> {

    private var successCallback: ((T) -> Unit)? = null
    private var errorCallback: ((Throwable) -> Unit)? = null
    private var progressView: ProgressView? = null

    private var silent = false
    /**
     * Errors are shown by default; only a silent request or setShowErrors(false) stops that.
     */
    private var showErrors = true
    private var loadMore = false

    /**
     * The server is asked for everything, not only for what changed since the kept answer.
     */
    var forceUpdate: Boolean = false

    /**
     * A blocking request is not cancelled when its screen stops; it is only dropped once the
     * screen is destroyed.
     */
    var isBlocking: Boolean = false

    /** A page after the first one; such answers are never kept. */
    val isLoadMore: Boolean get() = loadMore

    /**
     * A later call replaces the earlier hook; only one hook of each kind is kept.
     */
    fun onSuccess(callback: (T) -> Unit) {
        successCallback = callback
    }

    fun onError(callback: (Throwable) -> Unit) {
        errorCallback = callback
    }

    /**
     * The view shows progress from the start of the call until its answer or error arrives; null
     * shows none.
     */
    fun onLoad(view: ProgressView?) {
        progressView = view
    }

    /** A silent request shows no error and no progress. */
    fun setSilent(silent: Boolean) {
        this.silent = silent
    }

    /** Whether errors are shown to the user besides reaching [onError]. */
    fun setShowErrors(showErrors: Boolean) {
        this.showErrors = showErrors
    }

    fun setLoadMore(loadMore: Boolean) {
        this.loadMore = loadMore
    }

    /** The activity the answer is for; null for requests without a screen. */
    open val owner: BaseActivity? get() = null

    /** True once the activity the answer was for is destroyed (or collected). */
    open val isOwnerGone: Boolean get() = false

    // Delivery, called by the RequestExecutor on the main thread. --------------------------------

    @MainThread
    internal fun dispatchStart() {
        // A silent request never touches the progress view, either to show it or to hide it.
        if (!silent) progressView?.showProgress()
    }

    /**
     * @param last false when a kept answer comes first and the server's answer is still to come,
     * so progress stays shown.
     */
    @MainThread
    internal fun dispatchSuccess(result: T, last: Boolean) {
        // One call can run the success hook twice: first with the kept answer, then with the
        // server's answer.
        if (last) endProgress()
        successCallback?.invoke(result)
    }

    @MainThread
    internal fun dispatchError(error: Throwable) {
        // Progress ends before the hook runs, so the hook sees the view already hidden.
        endProgress()
        errorCallback?.invoke(error)
        // A silent request, or one with showErrors off, only logs the error. Any other request
        // goes to reportError, which in this base class also just logs.
        if (!silent && showErrors) reportError(error) else ErrorLogger.log(error)
    }

    /** The call ended without a new answer (cancelled, or nothing changed): only the progress goes. */
    @MainThread
    internal fun dispatchEnd() {
        endProgress()
    }

    /** Shows the error to the user; a request without a screen can only log it. */
    @MainThread
    protected open fun reportError(error: Throwable) {
        ErrorLogger.log(error)
    }

    private fun endProgress() {
        if (!silent) progressView?.hideProgress()
    }
}
