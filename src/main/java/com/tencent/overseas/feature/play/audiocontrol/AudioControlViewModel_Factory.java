/*
 * Dagger factory for AudioControlViewModel that takes its PlaySessionManager from a Provider.
 * get() pulls a manager from that provider and passes it to newInstance, which calls the
 * constructor directly.
 */
package com.tencent.overseas.feature.play.audiocontrol;

import com.tencent.overseas.core.cloudgame.PlaySessionManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AudioControlViewModel_Factory implements Factory<AudioControlViewModel> {
  /**
   * Held unresolved, so building the factory needs no PlaySessionManager; one is fetched only when
   * get() runs.
   */
  private final Provider<PlaySessionManager> playSessionManagerProvider;

  public AudioControlViewModel_Factory(
      Provider<PlaySessionManager> playSessionManagerProvider) {
    this.playSessionManagerProvider = playSessionManagerProvider;
  }

  @Override
  public AudioControlViewModel get() {
    // The factory keeps no instance of its own, so each call builds a new view model.
    return newInstance(playSessionManagerProvider.get());
  }

  public static AudioControlViewModel_Factory create(
      Provider<PlaySessionManager> playSessionManagerProvider) {
    return new AudioControlViewModel_Factory(playSessionManagerProvider);
  }

  public static AudioControlViewModel newInstance(PlaySessionManager playSessionManager) {
    return new AudioControlViewModel(playSessionManager);
  }
}
