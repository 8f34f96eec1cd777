/*
 * Creates a new SpecialOffersManager on every get() by calling its constructor with a Basket and a
 * SpecialOfferChecker drawn from the two providers.
 */
package com.norneno.domain.offers;

import com.norneno.domain.Basket;
import dagger.internal.Factory;
import javax.inject.Provider;

public final class OfferHandlerFactory implements Factory<SpecialOffersManager> {
  private final Provider<Basket> configProvider;

  private final Provider<SpecialOfferChecker> offerProcessorProvider;

  public OfferHandlerFactory(Provider<Basket> configProvider,
      Provider<SpecialOfferChecker> offerProcessorProvider) {
    this.configProvider = configProvider;
    this.offerProcessorProvider = offerProcessorProvider;
  }

  public static OfferHandlerFactory create(Provider<Basket> configProvider,
      Provider<SpecialOfferChecker> offerProcessorProvider) {
    return new OfferHandlerFactory(configProvider, offerProcessorProvider);
  }

  public static SpecialOffersManager newOfferHandler(Basket config,
      SpecialOfferChecker offerProcessor) {
    // No module method or null check is involved here, since a constructor call cannot yield null.
    return new SpecialOffersManager(config, offerProcessor);
  }

  @Override
  public SpecialOffersManager get() {
    return newOfferHandler(configProvider.get(), offerProcessorProvider.get());
  }
}
