/*
 * Dagger factory producing GpInappReviewHelper from a PlaySessionManager provider; create stores
 * the provider and each get resolves it and calls newInstance.
 */
package com.tencent.overseas.core.inappreview.gp;

import com.tencent.overseas.core.cloudgame.PlaySessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GpInappReviewHelper_Factory implements Factory<GpInappReviewHelper> {
  private final Provider<PlaySessionManager> playSessionManagerProvider;

  public GpInappReviewHelper_Factory(Provider<PlaySessionManager> playSessionManagerProvider) {
    this.playSessionManagerProvider = playSessionManagerProvider;
  }

  @Override
  public GpInappReviewHelper get() {
    // A new helper is built on every get; helpers share one PlaySessionManager only if that
    // provider is scoped.
    return newInstance(playSessionManagerProvider.get());
  }

  public static GpInappReviewHelper_Factory create(
      Provider<PlaySessionManager> playSessionManagerProvider) {
    return new GpInappReviewHelper_Factory(playSessionManagerProvider);
  }

  public static GpInappReviewHelper newInstance(PlaySessionManager playSessionManager) {
    return new GpInappReviewHelper(playSessionManager);
  }
}
