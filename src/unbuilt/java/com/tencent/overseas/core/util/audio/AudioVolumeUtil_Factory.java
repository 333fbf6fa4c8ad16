/*
 * Dagger factory that builds AudioVolumeUtil from an Android Context it gets from a Provider.
 * get() pulls a Context and passes it to newInstance, which calls the constructor.
 */
package com.tencent.overseas.core.util.audio;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AudioVolumeUtil_Factory implements Factory<AudioVolumeUtil> {
  private final Provider<Context> contextProvider;

  public AudioVolumeUtil_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AudioVolumeUtil get() {
    // The factory keeps no instance, so every call builds a new AudioVolumeUtil.
    return newInstance(contextProvider.get());
  }

  public static AudioVolumeUtil_Factory create(Provider<Context> contextProvider) {
    return new AudioVolumeUtil_Factory(contextProvider);
  }

  public static AudioVolumeUtil newInstance(Context context) {
    return new AudioVolumeUtil(context);
  }
}
