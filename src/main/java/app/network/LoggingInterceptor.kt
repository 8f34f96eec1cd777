package app.network

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * Writes each call to the device log when enabled: method and URL, then the status and the time
 * taken, or the failure. Bodies are not logged, since they carry the customer's data.
 */
class LoggingInterceptor(private val enabled: Boolean) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // When disabled, the call goes through untouched and is not timed.
        if (!enabled) return chain.proceed(request)

        Log.d(TAG, "--> ${request.method} ${request.url}")
        val start = System.nanoTime()
        val response = try {
            chain.proceed(request)
        } catch (e: IOException) {
            Log.d(TAG, "<-- FAILED ${request.url}: $e")
            // Rethrown so the caller still sees the failure.
            throw e
        }
        // Nanoseconds to milliseconds, e.g. 250,000,000 ns gives 250 ms. The time ends when the
        // response arrives, before its body is read.
        val tookMs = (System.nanoTime() - start) / 1_000_000
        Log.d(TAG, "<-- ${response.code} ${request.url} (${tookMs} ms)")
        return response
    }

    private companion object {
        const val TAG = "Network"
    }
}
