/*
 * Builds SettingsViewModel instances from two repository providers. get() resolves both providers
 * and passes the results to newInstance. newInstance calls the constructor with the settings
 * repository first and the time repository second. create wraps the same two providers in a new
 * factory.
 */
package com.norrato.viewmodel;

import com.norrato.repository.SettingsRepository;
import com.norrato.repository.TimeRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<TimeRepository> timeRepositoryProvider;

  public SettingsViewModel_Factory(Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<TimeRepository> timeRepositoryProvider) {
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.timeRepositoryProvider = timeRepositoryProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Nothing is cached: each call asks both providers again and returns a new view model.
    return newInstance(settingsRepositoryProvider.get(), timeRepositoryProvider.get());
  }

  public static SettingsViewModel_Factory create(
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<TimeRepository> timeRepositoryProvider) {
    return new SettingsViewModel_Factory(settingsRepositoryProvider, timeRepositoryProvider);
  }

  // Usable without providers when both repositories are already at hand; the argument order must
  // match the constructor.
  public static SettingsViewModel newInstance(SettingsRepository settingsRepository,
      TimeRepository timeRepository) {
    return new SettingsViewModel(settingsRepository, timeRepository);
  }
}
