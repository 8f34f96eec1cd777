/*
 * Supplies an ApiService by passing a NorneNoController and an AppExecutors to
 * AppModule.provideServices, rejecting a null result. The static create and provideApiService let
 * callers build the factory, or invoke the module method without one. get() ties them together by
 * pulling dependencies from the two providers on each call. Nothing is cached here, so any reuse
 * depends on what those providers and the module return.
 */
package com.norneno.domain.injection.module;

import com.norneno.data.ws.services.ApiService;
import com.norneno.domain.controller.NorneNoController;
import com.norneno.presentation.utils.AppExecutors;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ApiServiceFactory implements Factory<ApiService> {
  private final AppModule module;

  private final Provider<NorneNoController> apiClientProvider;

  private final Provider<AppExecutors> appExecutorsProvider;

  public ApiServiceFactory(AppModule module, Provider<NorneNoController> apiClientProvider,
      Provider<AppExecutors> appExecutorsProvider) {
    this.module = module;
    this.apiClientProvider = apiClientProvider;
    this.appExecutorsProvider = appExecutorsProvider;
  }

  public static ApiServiceFactory create(AppModule module,
      Provider<NorneNoController> apiClientProvider,
      Provider<AppExecutors> appExecutorsProvider) {
    return new ApiServiceFactory(module, apiClientProvider, appExecutorsProvider);
  }

  public static ApiService provideApiService(AppModule instance,
      NorneNoController apiClient, AppExecutors appExecutors) {
    // Preconditions.checkNotNull throws a NullPointerException carrying this message if
    // provideServices returns null, so callers never receive null.
    return Preconditions.checkNotNull(instance.provideServices(apiClient, appExecutors), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public ApiService get() {
    // Both dependencies are resolved in argument order on every get(), so a NorneNoController is
    // requested before AppExecutors each time.
    return provideApiService(module, apiClientProvider.get(), appExecutorsProvider.get());
  }
}
