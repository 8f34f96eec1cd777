/*
 * Binds the location interfaces to their implementations as singletons. Context and
 * RequestExecutor come from AppModule, and AppModule's controller then consumes both bindings.
 */
package com.norneno.domain.injection.module

import android.content.Context
import com.norneno.domain.request.RequestExecutor
import com.norneno.domain.api.LocationApi
import com.norneno.domain.location.repository.LocationRepository
import com.norneno.domain.location.repository.LocationRepositoryImpl
import com.norneno.domain.location.cache.CartCalculator
import com.norneno.domain.location.cache.LocationCacheImpl
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class LocationModule {
    @Singleton
    @Provides
    fun provideLocationRepository(context: Context, storageManager: RequestExecutor,
                                  locationApi: LocationApi): LocationRepository {
        return LocationRepositoryImpl(context, storageManager, locationApi)
    }

    /**
     * Bound as CartCalculator and backed by LocationCacheImpl; provideApiClient receives this
     * instance.
     */
    @Singleton
    @Provides
    fun provideLocationCache(storageManager: RequestExecutor): CartCalculator {
        return LocationCacheImpl(storageManager)
    }
}
