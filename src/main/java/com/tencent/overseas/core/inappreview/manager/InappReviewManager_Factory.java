/*
 * Supplies InappReviewManager instances to a Dagger graph from a provider of string-keyed
 * InappReviewHelper maps and a provider of ReviewEventsHolder. create wires the two providers
 * once; each get then pulls both values and passes them to newInstance, which only calls the
 * constructor.
 */
package com.tencent.overseas.core.inappreview.manager;

import com.tencent.overseas.core.inappreview.helper.InappReviewHelper;

import dagger.internal.Factory;

import java.util.Map;

import javax.inject.Provider;

public final class InappReviewManager_Factory implements Factory<InappReviewManager> {
  private final Provider<Map<String, InappReviewHelper>> reviewHelpersProvider;

  private final Provider<ReviewEventsHolder> reviewEventsHolderProvider;

  public InappReviewManager_Factory(
      Provider<Map<String, InappReviewHelper>> reviewHelpersProvider,
      Provider<ReviewEventsHolder> reviewEventsHolderProvider) {
    this.reviewHelpersProvider = reviewHelpersProvider;
    this.reviewEventsHolderProvider = reviewEventsHolderProvider;
  }

  @Override
  public InappReviewManager get() {
    // Both providers are queried on every call, so whether managers share one map and holder
    // depends on how those providers are scoped.
    return newInstance(reviewHelpersProvider.get(), reviewEventsHolderProvider.get());
  }

  public static InappReviewManager_Factory create(
      Provider<Map<String, InappReviewHelper>> reviewHelpersProvider,
      Provider<ReviewEventsHolder> reviewEventsHolderProvider) {
    return new InappReviewManager_Factory(reviewHelpersProvider, reviewEventsHolderProvider);
  }

  public static InappReviewManager newInstance(
      Map<String, InappReviewHelper> reviewHelpers, ReviewEventsHolder reviewEventsHolder) {
    return new InappReviewManager(reviewHelpers, reviewEventsHolder);
  }
}
