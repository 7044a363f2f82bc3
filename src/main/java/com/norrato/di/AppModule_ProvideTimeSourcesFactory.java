/*
 * Supplies the map from time-source type to time source by passing the SettingsRepository from its
 * provider to AppModule's provider method.
 */
package com.norrato.di;

import com.norrato.datasource.TimeSource;
import com.norrato.model.TimeSourceType;
import com.norrato.repository.SettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import java.util.Map;

import javax.inject.Provider;

public final class AppModule_ProvideTimeSourcesFactory implements Factory<Map<TimeSourceType, TimeSource>> {
  private final Provider<SettingsRepository> settingsRepositoryProvider;

  public AppModule_ProvideTimeSourcesFactory(
      Provider<SettingsRepository> settingsRepositoryProvider) {
    this.settingsRepositoryProvider = settingsRepositoryProvider;
  }

  @Override
  public Map<TimeSourceType, TimeSource> get() {
    // Each call fetches a repository and builds a fresh map, because this class keeps no cached
    // result.
    return provideTimeSources(settingsRepositoryProvider.get());
  }

  public static AppModule_ProvideTimeSourcesFactory create(
      Provider<SettingsRepository> settingsRepositoryProvider) {
    return new AppModule_ProvideTimeSourcesFactory(settingsRepositoryProvider);
  }

  public static Map<TimeSourceType, TimeSource> provideTimeSources(
      SettingsRepository settingsRepository) {
    // Throws NullPointerException if AppModule returns null, so this path never hands out a null
    // map.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideTimeSources(settingsRepository));
  }
}
