/*
 * Dagger factory that exposes KeyModule.provide() as a Factory of String. One shared instance,
 * built by the holder class the first time create() runs, returns the view model's key name from
 * get().
 */
package com.tencent.overseas.feature.play.audiocontrol;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AudioControlViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static AudioControlViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Throws if provide() ever returns null, so a null key never reaches the set.
    return Preconditions.checkNotNullFromProvides(AudioControlViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final AudioControlViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AudioControlViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
