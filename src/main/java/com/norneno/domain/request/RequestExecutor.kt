package com.norneno.domain.request

import android.content.pm.ApplicationInfo
import androidx.lifecycle.Lifecycle
import app.network.ApiService
import app.network.NetworkClient
import com.norneno.domain.App
import com.norneno.domain.exception.ServerException
import com.norneno.domain.network.request.DataRequest
import com.norneno.domain.offers.ErrorLogger
import com.norneno.domain.storage.source.DataSource
import com.norneno.presentation.utils.AppExecutors
import retrofit2.Call
import java.util.concurrent.CancellationException

/**
 * Runs [ApiRequest]s on a background thread and delivers each answer or error to its
 * [DataRequest] on the main thread. Answers of cacheable requests are kept in the [DataSource].
 *
 * Requests started through [execute] belong to their caller, which stops them with [cancelAll].
 * Requests started through [submit] belong to the controller and are stopped by its lifecycle
 * calls ([cancelStopped], [cancelReleased], [cancelEverything]).
 */
class RequestExecutor @JvmOverloads constructor(
    private val dataSource: DataSource,
    private val executors: AppExecutors = AppExecutors()
) {

    /** One running request. */
    class Task internal constructor(
        internal val request: ApiRequest<*>,
        internal val dataRequest: DataRequest<*>,
        internal val direct: Boolean
    ) {
        /**
         * Set on the background thread while cancel() reads it from another thread.
         */
        @Volatile
        private var call: Call<*>? = null

        /**
         * Written by cancel() and read on the background thread and in onMain.
         */
        @Volatile
        var isCancelled = false
            private set

        /**
         * Whether cancel() runs before or after the assignment, either this check or cancel()
         * itself cancels the call.
         */
        internal fun attach(call: Call<*>?) {
            this.call = call
            if (call != null && isCancelled) call.cancel()
        }

        internal fun cancel() {
            isCancelled = true
            call?.cancel()
        }
    }

    /**
     * Used from the main and background threads; every access is under synchronized(tasks).
     */
    private val tasks = LinkedHashSet<Task>()

    /**
     * Runs the request; cancelled by [cancelAll]. Its answer is not taken from the kept copy.
     */
    fun execute(request: ApiRequest<*>, dataRequest: DataRequest<*>) {
        // Without useCache nothing is delivered early, but the kept answer still supplies the
        // timestamp and the fallback on 304.
        start(Task(request, dataRequest, direct = true), useCache = false)
    }

    /**
     * Runs a request of the controller. With useCache a kept answer is delivered at once, and the
     * server's answer follows; the server gets the kept answer's timestamp, so it may answer "not
     * modified" (then nothing more is delivered). A request with [DataRequest.forceUpdate] asks
     * for everything (timestamp 0).
     */
    fun submit(request: ApiRequest<*>, dataRequest: DataRequest<*>, useCache: Boolean) {
        start(Task(request, dataRequest, direct = false), useCache)
    }

    /** Cancels the requests started through [execute]. */
    fun cancelAll() = cancelWhere { it.direct }

    /**
     * Cancels the controller's requests whose activity is no longer started, except blocking ones.
     */
    fun cancelStopped() = cancelWhere { task ->
        val owner = task.dataRequest.owner
        // Blocking requests and requests started through execute survive a stop.
        !task.direct && !task.dataRequest.isBlocking && (task.dataRequest.isOwnerGone || (owner != null &&
                (owner.isFinishing || !owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED))))
    }

    /** Cancels every request whose activity is finishing or destroyed. */
    fun cancelReleased() = cancelWhere { task ->
        val owner = task.dataRequest.owner
        // Unlike cancelStopped, this also covers blocking and direct requests.
        task.dataRequest.isOwnerGone || (owner != null && (owner.isFinishing ||
                owner.lifecycle.currentState == Lifecycle.State.DESTROYED))
    }

    fun cancelEverything() = cancelWhere { true }

    /** Forgets the kept answers whose key starts with the prefix. */
    fun removeCached(prefix: String) = dataSource.removeAll(prefix)

    fun clearCache() = dataSource.clear()

    // Implementation ------------------------------------------------------------------------------

    private fun start(task: Task, useCache: Boolean) {
        // Registered before anything is posted, so a cancel right after start finds the task.
        synchronized(tasks) { tasks.add(task) }
        onMain(task) { task.dataRequest.dispatchStart() }
        executors.background().execute { run(task, useCache) }
    }

    private fun cancelWhere(predicate: (Task) -> Boolean) {
        val cancelled = synchronized(tasks) {
            // Taken out under the lock, but cancelled and ended outside it.
            tasks.filter(predicate).also { tasks.removeAll(it.toSet()) }
        }
        cancelled.forEach { task ->
            task.cancel()
            // Posted directly rather than through onMain, which skips cancelled tasks and would
            // drop the dispatchEnd.
            executors.mainThread().execute { task.dataRequest.dispatchEnd() }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun run(task: Task, useCache: Boolean) {
        val request = task.request as ApiRequest<Any?>
        val dataRequest = task.dataRequest as DataRequest<Any?>
        // Later pages are never kept, so they never replace the kept first page.
        val key = request.cacheKey?.takeUnless { dataRequest.isLoadMore }
        val cls = request.resultClass
        // Read even without useCache: its timestamp goes to the server, and it answers a 304.
        val kept = if (key != null && cls != null) dataSource.read(key) else null
        // Kept JSON that no longer parses counts as no kept answer for delivery.
        val keptValue = if (kept != null && cls != null) parse(kept.json, cls) else null

        var keptDelivered = false
        try {
            if (useCache && keptValue != null) {
                // Stored before delivery, so screens reading storage see the same answer that is
                // delivered.
                request.store(keptValue)
                // Not the last delivery: the task stays registered until the server answers.
                deliver(task, false) { dataRequest.dispatchSuccess(keptValue, false) }
                keptDelivered = true
            }

            // With forceUpdate the server sends everything, whatever the kept answer's age.
            val timestamp = if (dataRequest.forceUpdate) 0L else kept?.timestamp ?: 0L
            val result = request.run(RequestContext(api(), timestamp, task))
            // Null results are never kept.
            if (key != null && result != null) keep(key, result)
            request.store(result)
            deliver(task, true) { dataRequest.dispatchSuccess(result, true) }
        } catch (e: NotModifiedException) {
            if (keptDelivered) {
                // The kept answer already shown is the current one.
                deliver(task, true) { dataRequest.dispatchEnd() }
            } else if (keptValue != null) {
                // The kept copy was not shown earlier (no useCache), so it is delivered as the
                // current answer.
                request.store(keptValue)
                deliver(task, true) { dataRequest.dispatchSuccess(keptValue, true) }
            } else {
                // A 304 with no readable kept copy leaves nothing to show.
                deliver(task, true) { dataRequest.dispatchError(ServerException(null)) }
            }
        } catch (e: CancellationException) {
            // A cancelled request delivers nothing; cancelWhere already hid its progress.
        } catch (e: Exception) {
            // Also covers NoInternetException and the exceptions of ServerErrors.
            deliver(task, true) { dataRequest.dispatchError(e) }
        }
    }

    /**
     * Runs the delivery on the main thread unless the request was cancelled meanwhile or its
     * activity is gone. The last delivery ends the task.
     */
    private fun deliver(task: Task, last: Boolean, delivery: () -> Unit) {
        onMain(task) {
            // Removed on the main thread, in step with the delivery; a later cancelWhere no longer
            // finds the task.
            if (last) synchronized(tasks) { tasks.remove(task) }
            // With the owner gone the task still ends, but nothing is shown.
            if (!task.dataRequest.isOwnerGone) delivery()
        }
    }

    private fun onMain(task: Task, action: () -> Unit) {
        executors.mainThread().execute {
            if (!task.isCancelled) action()
        }
    }

    private fun keep(key: String, result: Any) {
        try {
            // Seconds, the same unit as the timestamp sent back to the server.
            dataSource.write(key, NetworkClient.gson.toJson(result), System.currentTimeMillis() / 1000)
        } catch (e: RuntimeException) {
            ErrorLogger.log(e)
        }
    }

    private fun <T> parse(json: String, cls: Class<T>): T? = try {
        NetworkClient.gson.fromJson(json, cls)
    } catch (e: RuntimeException) {
        ErrorLogger.log(e)
        null
    }

    /** The logging client while the app is debuggable. */
    private fun api(): ApiService {
        // The debuggable flag is read on every call.
        val debuggable = (App.getContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        return if (debuggable) NetworkClient.apiWithLogging else NetworkClient.api
    }
}
