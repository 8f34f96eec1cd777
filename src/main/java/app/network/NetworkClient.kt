/*
 * Builds and caches the two ApiService implementations the app calls, one created with logging and
 * one without. Each is made on first access from a Retrofit whose base URL is serverUrl formatted
 * with the current subdomain, and whose client comes from the shared HttpClients client.
 * clearCache drops both, so the next access rebuilds them with the then-current settings. The gson
 * property supplies the converter with adapters for the app's date, image, schedule and settings
 * types.
 */
package app.network

import app.storage.AppSession
import com.norneno.data.dto.FieldError
import com.norneno.data.dto.Image
import com.norneno.data.dto.about.AboutWorkTime
import com.norneno.data.dto.about.SocialNetwork
import com.norneno.data.dto.delivery.TimePeriod
import com.norneno.data.dto.delivery.WorkTime
import com.norneno.data.dto.settings.FBSettings
import com.norneno.data.ws.serializers.AboutWorkTimeWeekSerializer
import com.norneno.data.ws.serializers.DateSerializer
import com.norneno.data.ws.serializers.FBSettingsSerializer
import com.norneno.data.ws.serializers.FieldErrorSerializer
import com.norneno.data.ws.serializers.ImageSerializer
import com.norneno.data.ws.serializers.SocialNetworkSerializer
import com.norneno.data.ws.serializers.TimePeriodSerializer
import com.norneno.data.ws.serializers.WorkTimeWeekSerializer
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import java.util.Date
import java.util.concurrent.TimeUnit

object NetworkClient {

    /**
     * Null until the first read of api, and again after clearCache.
     */
    private var apiDefault: ApiService? = null
    private var apiWithLoggingInstance: ApiService? = null

    /**
     * The base URL is fixed when an instance is built, so a changed serverUrl or subdomain only
     * takes effect after this is called.
     */
    fun clearCache() {
        apiDefault = null
        apiWithLoggingInstance = null
    }

    val api: ApiService
        get() {
            if (apiDefault == null) {
                apiDefault = createRetrofit(false).create(ApiService::class.java)
            }
            return apiDefault as ApiService
        }

    val apiWithLogging: ApiService
        get() {
            if (apiWithLoggingInstance == null) {
                apiWithLoggingInstance = createRetrofit(true).create(ApiService::class.java)
            }
            return apiWithLoggingInstance as ApiService
        }

    /**
     * A new Gson is built on every read, each with the same eight type adapters registered.
     */
    val gson: Gson
        get() {
            val gsonBuilder = GsonBuilder()
            gsonBuilder.registerTypeAdapter(WorkTime::class.java, WorkTimeWeekSerializer())
            gsonBuilder.registerTypeAdapter(TimePeriod::class.java, TimePeriodSerializer())
            gsonBuilder.registerTypeAdapter(AboutWorkTime::class.java, AboutWorkTimeWeekSerializer())
            gsonBuilder.registerTypeAdapter(SocialNetwork::class.java, SocialNetworkSerializer())
            gsonBuilder.registerTypeAdapter(Image::class.java, ImageSerializer())
            gsonBuilder.registerTypeAdapter(Date::class.java, DateSerializer())
            gsonBuilder.registerTypeAdapter(FBSettings::class.java, FBSettingsSerializer())
            gsonBuilder.registerTypeAdapter(FieldError::class.java, FieldErrorSerializer())
            return gsonBuilder.create()
        }

    private fun createHttpClient(withLogging: Boolean): OkHttpClient {
        // newBuilder copies the shared client's settings and interceptors, so the timeouts and
        // interceptor below are added on top without changing the shared client.
        val builder = HttpClients.getOkHttpClient().newBuilder()
        // 60-second timeouts
        builder.connectTimeout(60000L, TimeUnit.MILLISECONDS)
        builder.readTimeout(60000L, TimeUnit.MILLISECONDS)
        // The interceptor is appended after any interceptors the shared client already has.
        builder.addInterceptor(LoggingInterceptor(withLogging))
        return builder.build()
    }

    /**
     * Retrofit rejects a base URL whose path does not end in a slash, so a serverUrl set without a
     * trailing slash makes this throw.
     */
    private fun createRetrofit(withLogging: Boolean): Retrofit {
        val builder = Retrofit.Builder()
                .addConverterFactory(GsonConverterFactory.create(gson))

        // The address comes from the serverUrl setting (default https://%1$s.orderhub.example/api/main/v20/); %1$s is the subdomain.
        builder.baseUrl(String.format(app.storage.SettingsPrefs.serverUrl, AppSession.getSubdomain(withLogging)))
        builder.client(createHttpClient(withLogging))

        return builder.build()
    }
}
