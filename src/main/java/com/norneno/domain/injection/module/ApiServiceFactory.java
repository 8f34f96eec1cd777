package com.norneno.domain.injection.module;

import com.norneno.data.ws.services.ApiService;
import com.norneno.domain.controller.NorneNoController;
import com.norneno.presentation.utils.AppExecutors;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for ApiService built through AppModule.provideServices; no instance is kept
 * between calls.
 */
public final class ApiServiceFactory implements Factory<ApiService> {
  private final AppModule module;

  private final Provider<NorneNoController> domainServiceProvider;

  private final Provider<AppExecutors> resourceHelperProvider;

  public ApiServiceFactory(AppModule module, Provider<NorneNoController> domainServiceProvider,
      Provider<AppExecutors> resourceHelperProvider) {
    this.module = module;
    this.domainServiceProvider = domainServiceProvider;
    this.resourceHelperProvider = resourceHelperProvider;
  }

  public static ApiServiceFactory create(AppModule module,
      Provider<NorneNoController> domainServiceProvider,
      Provider<AppExecutors> resourceHelperProvider) {
    return new ApiServiceFactory(module, domainServiceProvider, resourceHelperProvider);
  }

  public static ApiService provideApiService(AppModule instance,
      NorneNoController domainServiceProvider, AppExecutors resourceHelperProvider) {
    // A null from provideServices is rejected here, so ApiService consumers never see null.
    return Preconditions.checkNotNull(instance.provideServices(domainServiceProvider, resourceHelperProvider), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ApiService get() {
    // Both dependencies are resolved in argument order on every get(), so a NorneNoController is
    // requested before AppExecutors each time.
    return provideApiService(module, domainServiceProvider.get(), resourceHelperProvider.get());
  }
}
