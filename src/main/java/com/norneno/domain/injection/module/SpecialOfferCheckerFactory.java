package com.norneno.domain.injection.module;

import com.norneno.domain.offers.SpecialOfferChecker;
import com.norneno.domain.request.RequestExecutor;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Dagger factory for SpecialOfferChecker; each get() asks the module again, so any caching must
 * come from an enclosing scoped provider.
 */
public final class SpecialOfferCheckerFactory implements Factory<SpecialOfferChecker> {
  private final AppModule module;

  private final Provider<RequestExecutor> sessionProvider;

  public SpecialOfferCheckerFactory(AppModule module, Provider<RequestExecutor> sessionProvider) {
    this.module = module;
    this.sessionProvider = sessionProvider;
  }

  public static SpecialOfferCheckerFactory create(AppModule module,
      Provider<RequestExecutor> sessionProvider) {
    return new SpecialOfferCheckerFactory(module, sessionProvider);
  }

  public static SpecialOfferChecker provideSpecialOfferChecker(AppModule instance,
      RequestExecutor sessionProvider) {
    // The module method must not return null; a null result fails here with an exception instead
    // of being injected.
    return Preconditions.checkNotNull(instance.provideSpecialOfferChecker(sessionProvider), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public SpecialOfferChecker get() {
    // The RequestExecutor is fetched fresh on each call, never held by this factory.
    return provideSpecialOfferChecker(module, sessionProvider.get());
  }
}
