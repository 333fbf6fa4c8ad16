/*
 * Turns InappReviewManagerModule's provideDummyInappReviewHelper method into a Dagger factory: get
 * forwards to the static provideDummyInappReviewHelper, which calls that method on the held module
 * instance.
 */
package com.tencent.overseas.core.inappreview.manager.di;

import com.tencent.overseas.core.inappreview.helper.InappReviewHelper;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InappReviewManagerModule_ProvideDummyInappReviewHelperFactory implements Factory<InappReviewHelper> {
  private final InappReviewManagerModule module;

  public InappReviewManagerModule_ProvideDummyInappReviewHelperFactory(
      InappReviewManagerModule module) {
    this.module = module;
  }

  @Override
  public InappReviewHelper get() {
    return provideDummyInappReviewHelper(module);
  }

  public static InappReviewManagerModule_ProvideDummyInappReviewHelperFactory create(
      InappReviewManagerModule module) {
    return new InappReviewManagerModule_ProvideDummyInappReviewHelperFactory(module);
  }

  public static InappReviewHelper provideDummyInappReviewHelper(InappReviewManagerModule instance) {
    // checkNotNullFromProvides throws NullPointerException if the module method returns null, so
    // consumers never receive a null helper.
    return Preconditions.checkNotNullFromProvides(instance.provideDummyInappReviewHelper());
  }
}
