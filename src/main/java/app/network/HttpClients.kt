package app.network

import app.storage.AppConfig
import app.storage.AppSession
import app.storage.UserPrefs
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import java.util.Locale

/**
 * The one OkHttp client the app's Retrofit services are derived from (they share its connection
 * pool and threads). Every request names the app and the chosen location in headers:
 *
 * - `X-Point-Id`: the application's point id (from the developer settings), when set;
 * - `X-Chain-Id`, `X-Branch-Id`, `X-District-Id`: the chosen city's chain and branch, and the
 *   district, when chosen;
 * - `X-Client-Phone`: the signed-in customer's phone, when there is one;
 * - `Accept-Language`: the device language.
 */
object HttpClients {

    /**
     * Built on first use; every getOkHttpClient call returns this same instance, which is what
     * lets the derived services share its pool.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .addInterceptor(SessionHeadersInterceptor())
            .build()
    }

    fun getOkHttpClient(): OkHttpClient = client

    private class SessionHeadersInterceptor : Interceptor {

        override fun intercept(chain: Interceptor.Chain): Response {
            // The values are read again for each request, so a location chosen later applies to
            // the next call without rebuilding the client.
            val builder = chain.request().newBuilder()
            // Ids of zero or less, a null chain and an empty phone leave their header out instead
            // of sending 0 or an empty value.
            AppConfig.getPointId().takeIf { it > 0 }?.let { builder.header("X-Point-Id", it.toString()) }
            AppConfig.chainId()?.takeIf { it > 0 }?.let { builder.header("X-Chain-Id", it.toString()) }
            AppSession.cityBranchId.takeIf { it > 0 }?.let { builder.header("X-Branch-Id", it.toString()) }
            AppSession.districtId.takeIf { it > 0 }?.let { builder.header("X-District-Id", it.toString()) }
            UserPrefs.getPhone()?.takeIf { it.isNotEmpty() }?.let { builder.header("X-Client-Phone", it) }
            // header() replaces any value the request set itself.
            builder.header("Accept-Language", Locale.getDefault().language)
            return chain.proceed(builder.build())
        }
    }
}
