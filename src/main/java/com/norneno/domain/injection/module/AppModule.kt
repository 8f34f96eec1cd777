/*
 * Supplies the app-wide singletons built from the App and Basket given at construction. The
 * Context comes from the App and feeds DataSourceImpl, which is wrapped once in RequestExecutor.
 * That single executor is shared by SpecialOfferChecker, the controller and LocationModule's
 * providers. The controller also combines the basket with LocationModule's LocationRepository and
 * CartCalculator, and ApiService then wraps the controller with AppExecutors.
 */
package com.norneno.domain.injection.module

import android.content.Context
import com.norneno.data.ws.services.ApiService
import com.norneno.domain.App
import com.norneno.domain.Basket
import com.norneno.domain.request.RequestExecutor
import com.norneno.domain.storage.source.DataSource
import com.norneno.domain.storage.source.DataSourceImpl
import com.norneno.domain.controller.NorneNoController
import com.norneno.domain.api.ApiClientImpl
import com.norneno.domain.location.repository.LocationRepository
import com.norneno.domain.location.cache.CartCalculator
import com.norneno.domain.offers.SpecialOfferChecker
import com.norneno.presentation.utils.AppExecutors
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * The App and the Basket come in through the constructor, so the module can only be created
 * once both exist.
 */
@Module
class AppModule(private val application: App, private val basket: Basket) {

    /**
     * Returns the application context rather than an activity, so singletons that hold it do not
     * keep a screen alive.
     */
    @Provides
    @Singleton
    fun provideContext(): Context {
        return application.applicationContext
    }

    @Provides
    @Singleton
    fun provideUtils(): AppExecutors {
        return AppExecutors()
    }

    @Provides
    @Singleton
    fun provideBasket(): Basket {
        // This hands out the basket passed in at construction and never builds a new one.
        return basket
    }

    @Provides
    @Singleton
    fun provideDatabase(context: Context): DataSource {
        return DataSourceImpl(context)
    }

    /**
     * Scoped, so every consumer of RequestExecutor shares this one instance over the same
     * DataSource.
     */
    @Provides
    @Singleton
    fun provideStorageManager(dataSource: DataSource): RequestExecutor {
        return RequestExecutor(dataSource)
    }

    /**
     * Needs bindings from LocationModule, so the component must include both modules; consumers
     * must request NorneNoController, since ApiClientImpl itself is not bound.
     */
    @Provides
    @Singleton
    fun provideApiClient(context: Context, basket: Basket,
                         storageManager: RequestExecutor, locationRepository: LocationRepository,
                         locationCache: CartCalculator): NorneNoController {
        return ApiClientImpl(context, basket, storageManager, locationRepository, locationCache)
    }

    /**
     * Built only after the controller exists, as the controller is its first argument.
     */
    @Provides
    @Singleton
    fun provideServices(apiClient: NorneNoController, appExecutors: AppExecutors): ApiService {
        return ApiService(apiClient, appExecutors)
    }

    @Provides
    @Singleton
    fun provideSpecialOfferChecker(storageManager: RequestExecutor): SpecialOfferChecker {
        return SpecialOfferChecker(storageManager)
    }
}
