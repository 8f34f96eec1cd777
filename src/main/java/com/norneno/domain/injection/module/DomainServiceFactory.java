/*
 * Assembles a NorneNoController by resolving a Context, Basket, RequestExecutor,
 * LocationRepository and CartCalculator from their providers and handing them to
 * AppModule.provideApiClient. The static create mirrors the constructor. The static
 * provideApiClient lets the module method be invoked with ready-made arguments, which get() does
 * after resolving each provider. Providers are resolved left to right in the argument list, so on
 * every get() a Context is requested first and a CartCalculator last.
 */
package com.norneno.domain.injection.module;

import android.content.Context;
import com.norneno.domain.Basket;
import com.norneno.domain.controller.NorneNoController;
import com.norneno.domain.location.cache.CartCalculator;
import com.norneno.domain.location.repository.LocationRepository;
import com.norneno.domain.request.RequestExecutor;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for NorneNoController built through AppModule.provideApiClient from five
 * dependencies; nothing is cached here.
 */
public final class DomainServiceFactory implements Factory<NorneNoController> {
  private final AppModule module;

  /**
   * Each provider field is stored as given and dereferenced only inside get(), so constructing the
   * factory creates none of the five dependencies.
   */
  private final Provider<Context> contextProvider;

  private final Provider<Basket> basketProvider;

  private final Provider<RequestExecutor> requestExecutorProvider;

  private final Provider<LocationRepository> locationRepositoryProvider;

  private final Provider<CartCalculator> cartCalculatorProvider;

  public DomainServiceFactory(AppModule module, Provider<Context> contextProvider,
      Provider<Basket> basketProvider, Provider<RequestExecutor> requestExecutorProvider,
      Provider<LocationRepository> locationRepositoryProvider,
      Provider<CartCalculator> cartCalculatorProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.basketProvider = basketProvider;
    this.requestExecutorProvider = requestExecutorProvider;
    this.locationRepositoryProvider = locationRepositoryProvider;
    this.cartCalculatorProvider = cartCalculatorProvider;
  }

  public static DomainServiceFactory create(AppModule module, Provider<Context> contextProvider,
      Provider<Basket> basketProvider, Provider<RequestExecutor> requestExecutorProvider,
      Provider<LocationRepository> locationRepositoryProvider,
      Provider<CartCalculator> cartCalculatorProvider) {
    return new DomainServiceFactory(module, contextProvider, basketProvider, requestExecutorProvider, locationRepositoryProvider, cartCalculatorProvider);
  }

  /**
   * The order of the types is what AppModule.provideApiClient expects, so keep arguments in this
   * order when editing.
   */
  public static NorneNoController provideApiClient(AppModule instance, Context context,
      Basket basket, RequestExecutor requestExecutor,
      LocationRepository locationRepository, CartCalculator cartCalculator) {
    // If provideApiClient returns null, checkNotNull throws a NullPointerException with this
    // message, so get() either returns a controller or throws.
    return Preconditions.checkNotNull(instance.provideApiClient(context, basket, requestExecutor, locationRepository, cartCalculator), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public NorneNoController get() {
    return provideApiClient(module, contextProvider.get(), basketProvider.get(), requestExecutorProvider.get(), locationRepositoryProvider.get(), cartCalculatorProvider.get());
  }
}
