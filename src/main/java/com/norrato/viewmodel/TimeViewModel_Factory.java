/*
 * Builds TimeViewModel instances from two repository providers. get() resolves both providers and
 * hands the results to newInstance. The constructor takes the time repository first and the
 * settings repository second, which is the reverse of SettingsViewModel_Factory. create wraps the
 * providers in a new factory.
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
public final class TimeViewModel_Factory implements Factory<TimeViewModel> {
  private final Provider<TimeRepository> timeRepositoryProvider;

  private final Provider<SettingsRepository> settingsRepositoryProvider;

  public TimeViewModel_Factory(Provider<TimeRepository> timeRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    this.timeRepositoryProvider = timeRepositoryProvider;
    this.settingsRepositoryProvider = settingsRepositoryProvider;
  }

  @Override
  public TimeViewModel get() {
    // Each call asks both providers again and returns a new, uncached view model.
    return newInstance(timeRepositoryProvider.get(), settingsRepositoryProvider.get());
  }

  public static TimeViewModel_Factory create(Provider<TimeRepository> timeRepositoryProvider,
      Provider<SettingsRepository> settingsRepositoryProvider) {
    return new TimeViewModel_Factory(timeRepositoryProvider, settingsRepositoryProvider);
  }

  // Lets callers that already hold both repositories build the view model directly.
  public static TimeViewModel newInstance(TimeRepository timeRepository,
      SettingsRepository settingsRepository) {
    return new TimeViewModel(timeRepository, settingsRepository);
  }
}
