/*
 * Dagger factory for the dependency-free ReviewEventsHolder; each get builds a new holder through
 * newInstance.
 */
package com.tencent.overseas.core.inappreview.manager;

import dagger.internal.Factory;

public final class ReviewEventsHolder_Factory implements Factory<ReviewEventsHolder> {
  @Override
  public ReviewEventsHolder get() {
    return newInstance();
  }

  public static ReviewEventsHolder_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ReviewEventsHolder newInstance() {
    return new ReviewEventsHolder();
  }

  /**
   * Creates the one shared factory lazily on the first create call; JVM class initialization makes
   * this thread-safe.
   */
  private static final class InstanceHolder {
    private static final ReviewEventsHolder_Factory INSTANCE = new ReviewEventsHolder_Factory();
  }
}
