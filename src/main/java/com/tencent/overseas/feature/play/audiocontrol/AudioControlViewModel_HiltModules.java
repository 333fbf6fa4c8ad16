/*
 * Dagger modules that register AudioControlViewModel under its fully qualified class name.
 * BindsModule adds the instance to a String-keyed map of ViewModel bindings, and KeyModule adds
 * the same name to a String set.
 */
package com.tencent.overseas.feature.play.audiocontrol;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class AudioControlViewModel_HiltModules {
  private AudioControlViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.tencent.overseas.feature.play.audiocontrol.AudioControlViewModel")
    public abstract ViewModel binds(AudioControlViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The returned name has to equal the StringKey on binds, because the set entry and the map key
     * name the same view model.
     */
    @Provides
    @IntoSet
    public static String provide() {
      return "com.tencent.overseas.feature.play.audiocontrol.AudioControlViewModel";
    }
  }
}
