/*
 * Yields a SpecialOfferChecker from AppModule.provideSpecialOfferChecker, supplying a
 * RequestExecutor taken from its provider each time get() runs. The static
 * provideSpecialOfferChecker makes the same call for callers already holding a RequestExecutor,
 * and create wraps the constructor.
 */
package com.norneno.domain.injection.module;

import com.norneno.domain.offers.SpecialOfferChecker;
import com.norneno.domain.request.RequestExecutor;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class SpecialOfferCheckerFactory implements Factory<SpecialOfferChecker> {
  private final AppModule module;

  private final Provider<RequestExecutor> requestExecutorProvider;

  public SpecialOfferCheckerFactory(AppModule module, Provider<RequestExecutor> requestExecutorProvider) {
    this.module = module;
    this.requestExecutorProvider = requestExecutorProvider;
  }

  public static SpecialOfferCheckerFactory create(AppModule module,
      Provider<RequestExecutor> requestExecutorProvider) {
    return new SpecialOfferCheckerFactory(module, requestExecutorProvider);
  }

  public static SpecialOfferChecker provideSpecialOfferChecker(AppModule instance,
      RequestExecutor requestExecutor) {
    // checkNotNull turns a null module result into a NullPointerException with this message, so
    // get() never returns null.
    return Preconditions.checkNotNull(instance.provideSpecialOfferChecker(requestExecutor), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public SpecialOfferChecker get() {
    return provideSpecialOfferChecker(module, requestExecutorProvider.get());
  }
}
