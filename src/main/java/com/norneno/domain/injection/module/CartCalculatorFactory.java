/*
 * Builds a CartCalculator through LocationModule.provideLocationCache, feeding it a
 * RequestExecutor taken from its provider; nothing is cached, so every get() calls the module
 * method again.
 */
package com.norneno.domain.injection.module;

import com.norneno.domain.location.cache.CartCalculator;
import com.norneno.domain.request.RequestExecutor;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CartCalculatorFactory implements Factory<CartCalculator> {
  private final LocationModule module;

  /**
   * The factory keeps only the provider and asks it for a RequestExecutor on each get(), never
   * holding the instance itself.
   */
  private final Provider<RequestExecutor> requestExecutorProvider;

  public CartCalculatorFactory(LocationModule module,
      Provider<RequestExecutor> requestExecutorProvider) {
    this.module = module;
    this.requestExecutorProvider = requestExecutorProvider;
  }

  public static CartCalculatorFactory create(LocationModule module,
      Provider<RequestExecutor> requestExecutorProvider) {
    return new CartCalculatorFactory(module, requestExecutorProvider);
  }

  public static CartCalculator provideCartCalculator(LocationModule instance,
      RequestExecutor requestExecutor) {
    // A null from provideLocationCache becomes a NullPointerException with this message instead of
    // being returned.
    return Preconditions.checkNotNull(instance.provideLocationCache(requestExecutor), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public CartCalculator get() {
    return provideCartCalculator(module, requestExecutorProvider.get());
  }
}
