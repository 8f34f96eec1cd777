package com.norneno.domain.injection.module;

import android.content.Context;
import com.norneno.domain.api.LocationApi;
import com.norneno.domain.location.repository.LocationRepository;
import com.norneno.domain.request.RequestExecutor;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for LocationRepository via LocationModule.provideLocationRepository; each get()
 * calls the module again.
 */
public final class OrderRepositoryFactory implements Factory<LocationRepository> {
  private final LocationModule module;

  private final Provider<Context> contextProvider;

  private final Provider<RequestExecutor> sessionProvider;

  private final Provider<LocationApi> networkSettingsProvider;

  public OrderRepositoryFactory(LocationModule module, Provider<Context> contextProvider,
      Provider<RequestExecutor> sessionProvider, Provider<LocationApi> networkSettingsProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.sessionProvider = sessionProvider;
    this.networkSettingsProvider = networkSettingsProvider;
  }

  public static OrderRepositoryFactory create(LocationModule module,
      Provider<Context> contextProvider, Provider<RequestExecutor> sessionProvider,
      Provider<LocationApi> networkSettingsProvider) {
    return new OrderRepositoryFactory(module, contextProvider, sessionProvider, networkSettingsProvider);
  }

  public static LocationRepository provideOrderRepository(LocationModule instance,
      Context contextProvider, RequestExecutor sessionProvider,
      LocationApi networkSettingsProvider) {
    // Argument order must match provideLocationRepository: Context, RequestExecutor, then
    // LocationApi. A null result raises an exception instead of injecting null.
    return Preconditions.checkNotNull(instance.provideLocationRepository(contextProvider, sessionProvider, networkSettingsProvider), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public LocationRepository get() {
    // Every dependency is resolved per call; scoping, if any, lives in the provider wrapping this
    // factory.
    return provideOrderRepository(module, contextProvider.get(), sessionProvider.get(), networkSettingsProvider.get());
  }
}
