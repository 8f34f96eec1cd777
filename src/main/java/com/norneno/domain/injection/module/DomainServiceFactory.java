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

  private final Provider<Context> contextProvider;

  private final Provider<Basket> configProvider;

  private final Provider<RequestExecutor> sessionProvider;

  private final Provider<LocationRepository> priceCalculatorProvider;

  private final Provider<CartCalculator> cartCalculatorProvider;

  public DomainServiceFactory(AppModule module, Provider<Context> contextProvider,
      Provider<Basket> configProvider, Provider<RequestExecutor> sessionProvider,
      Provider<LocationRepository> priceCalculatorProvider,
      Provider<CartCalculator> cartCalculatorProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.sessionProvider = sessionProvider;
    this.priceCalculatorProvider = priceCalculatorProvider;
    this.cartCalculatorProvider = cartCalculatorProvider;
  }

  public static DomainServiceFactory create(AppModule module, Provider<Context> contextProvider,
      Provider<Basket> configProvider, Provider<RequestExecutor> sessionProvider,
      Provider<LocationRepository> priceCalculatorProvider,
      Provider<CartCalculator> cartCalculatorProvider) {
    return new DomainServiceFactory(module, contextProvider, configProvider, sessionProvider, priceCalculatorProvider, cartCalculatorProvider);
  }

  /**
   * Parameter names do not match their types; the order of the types is what provideApiClient
   * expects, so keep arguments in this order when editing.
   */
  public static NorneNoController provideOrderService(AppModule instance, Context contextProvider,
      Basket configProvider, RequestExecutor sessionProvider,
      LocationRepository priceCalculatorProvider, CartCalculator cartCalculatorProvider) {
    // Null from provideApiClient is turned into an exception rather than being returned.
    return Preconditions.checkNotNull(instance.provideApiClient(contextProvider, configProvider, sessionProvider, priceCalculatorProvider, cartCalculatorProvider), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public NorneNoController get() {
    // All five providers are resolved on every call, in declaration order; an unscoped dependency
    // yields a new instance per get().
    return provideOrderService(module, contextProvider.get(), configProvider.get(), sessionProvider.get(), priceCalculatorProvider.get(), cartCalculatorProvider.get());
  }
}
