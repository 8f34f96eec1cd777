package com.norneno.domain.request

import androidx.annotation.WorkerThread
import app.network.ApiService
import com.norneno.domain.exception.NoInternetException
import com.norneno.domain.exception.ServerException
import com.google.gson.JsonParseException
import retrofit2.Call
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * One server operation: which endpoint(s) of [ApiService] it calls and what it keeps of the
 * answer for the screens. It runs on a background thread of the [RequestExecutor]; the answer is
 * then delivered to a DataRequest on the main thread.
 */
abstract class ApiRequest<T> {

    /**
     * Key the answer is kept under, so a later call may show it at once; null when the answer is
     * never kept.
     */
    open val cacheKey: String? get() = null

    /** Class of the answer, for reading a kept answer back; needed together with [cacheKey]. */
    open val resultClass: Class<T>? get() = null

    /** Makes the call(s) through [RequestContext.call] and returns the answer. */
    @WorkerThread
    abstract fun run(context: RequestContext): T

    /**
     * Keeps what the screens read back from storage. Runs on the background thread before each
     * delivery of an answer, whether it came from the server or from the kept copy.
     */
    @WorkerThread
    open fun store(result: T) {
    }
}

/**
 * What a running [ApiRequest] gets: the API, the timestamp of its kept answer, and [call], which
 * executes a call and turns every failure into the app's exceptions.
 *
 * @property timestamp when the kept answer was stored (seconds), 0 when there is none; the
 * endpoints that take a timestamp get this one, so the server can answer "not modified" (304).
 */
class RequestContext internal constructor(
    val api: ApiService,
    val timestamp: Long,
    private val task: RequestExecutor.Task
) {

    /**
     * Executes the call on this thread and returns its body.
     *
     * - no connection, a timeout or another I/O failure: NoInternetException;
     * - an error code the app knows, in any answer, or a non-2xx status: the exception
     *   [ServerErrors] gives;
     * - a body that does not parse, or is missing: ServerException;
     * - 304: NotModifiedException, upon which the kept answer is delivered;
     * - a cancelled request: CancellationException, and nothing is delivered.
     */
    @WorkerThread
    fun <R> call(call: Call<R>): R {
        // Attached before execute, so a cancel during the call reaches it; Task.attach also
        // cancels at once if the task is already cancelled.
        task.attach(call)
        val response = try {
            call.execute()
        } catch (e: IOException) {
            // A cancelled call also ends in an IOException; checking first keeps a cancel from
            // being shown as "no internet".
            if (task.isCancelled) throw CancellationException()
            throw NoInternetException(e)
        } catch (e: JsonParseException) {
            // The body converter throws this when the answer is not the expected JSON.
            throw ServerException(null)
        } finally {
            // Detached in any case, so a later cancel never touches a finished call.
            task.attach(null)
        }
        // The answer came back after the cancel: it is dropped.
        if (task.isCancelled) throw CancellationException()
        // Checked before isSuccessful, which counts only 2xx, so a 304 is not read as an error
        // body.
        if (response.code() == 304) throw NotModifiedException()
        if (!response.isSuccessful) {
            throw ServerErrors.fromErrorBody(response.errorBody()?.string())
        }
        // A 2xx answer without a body, for example 204.
        val body = response.body() ?: throw ServerException(null)
        // A 2xx body may still carry a known error code.
        ServerErrors.fromAnswer(body)?.let { throw it }
        return body
    }
}

/** The server has nothing newer than the kept answer. */
class NotModifiedException : RuntimeException()
