package com.norneno.domain

import android.app.Application
import android.content.Context
import com.norneno.domain.injection.component.AppComponent
import com.norneno.domain.injection.component.DaggerAppComponent
import com.norneno.domain.injection.module.AppModule

/**
 * The application. It builds the one Dagger graph every activity, fragment and the error handler
 * inject from; the basket is created here so the graph hands out this single instance.
 */
class App : Application() {

    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var component: AppComponent
        private set

    override fun onCreate() {
        super.onCreate()
        // Set before the graph is built, so code run while building it can already reach
        // getContext().
        instance = this
        // LocationModule has no constructor arguments, so Dagger creates it by itself.
        component = DaggerAppComponent.builder()
            .appModule(AppModule(this, Basket(this)))
            .build()
        // Fills this application's own injected fields from the graph just built.
        component.inject(this)
    }

    companion object {
        /** Set in onCreate, before any activity, service or receiver runs. */
        lateinit var instance: App
            private set

        /**
         * Lets Java call App.getContext() directly instead of through Companion.
         */
        @JvmStatic
        fun getContext(): Context = instance.applicationContext
    }
}
