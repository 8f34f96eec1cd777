/*
 * Produces a LocationRepository by passing a Context, a RequestExecutor and a LocationApi to
 * LocationModule.provideLocationRepository. get() resolves the three providers in that order on
 * each call and forwards them through the static provideLocationRepository. Callers that already
 * hold the arguments can use that static method directly. No instance is kept between calls.
 */
package com.norneno.domain.injection.module;

import android.content.Context;
import com.norneno.domain.api.LocationApi;
import com.norneno.domain.location.repository.LocationRepository;
import com.norneno.domain.request.RequestExecutor;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class OrderRepositoryFactory implements Factory<LocationRepository> {
  private final LocationModule module;

  private final Provider<Context> contextProvider;

  private final Provider<RequestExecutor> requestExecutorProvider;

  private final Provider<LocationApi> locationApiProvider;

  /**
   * Only stores the module and providers; nothing is requested from them until get(), so building
   * the factory creates none of the dependencies.
   */
  public OrderRepositoryFactory(LocationModule module, Provider<Context> contextProvider,
      Provider<RequestExecutor> requestExecutorProvider, Provider<LocationApi> locationApiProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.requestExecutorProvider = requestExecutorProvider;
    this.locationApiProvider = locationApiProvider;
  }

  public static OrderRepositoryFactory create(LocationModule module,
      Provider<Context> contextProvider, Provider<RequestExecutor> requestExecutorProvider,
      Provider<LocationApi> locationApiProvider) {
    return new OrderRepositoryFactory(module, contextProvider, requestExecutorProvider, locationApiProvider);
  }

  public static LocationRepository provideLocationRepository(LocationModule instance,
      Context context, RequestExecutor requestExecutor,
      LocationApi locationApi) {
    // A null from the module becomes a NullPointerException with this message rather than a null
    // repository.
    return Preconditions.checkNotNull(instance.provideLocationRepository(context, requestExecutor, locationApi), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public LocationRepository get() {
    return provideLocationRepository(module, contextProvider.get(), requestExecutorProvider.get(), locationApiProvider.get());
  }
}
