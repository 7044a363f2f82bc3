/*
 * Builds TimeRepository instances from a SettingsRepository supplied by the injected provider.
 */
package com.norrato.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TimeRepository_Factory implements Factory<TimeRepository> {
  private final Provider<SettingsRepository> settingsRepositoryProvider;

  public TimeRepository_Factory(Provider<SettingsRepository> settingsRepositoryProvider) {
    this.settingsRepositoryProvider = settingsRepositoryProvider;
  }

  @Override
  public TimeRepository get() {
    // Each call reads the provider and constructs a new repository; this class keeps no instance
    // between calls.
    return newInstance(settingsRepositoryProvider.get());
  }

  public static TimeRepository_Factory create(
      Provider<SettingsRepository> settingsRepositoryProvider) {
    return new TimeRepository_Factory(settingsRepositoryProvider);
  }

  /**
   * Static path for callers that already hold a SettingsRepository and so skip the provider.
   */
  public static TimeRepository newInstance(SettingsRepository settingsRepository) {
    return new TimeRepository(settingsRepository);
  }
}
