/*
 * Fills the timeRepository field of a TimeSyncService that already exists. injectMembers asks the
 * held provider for a TimeRepository on each call and passes it to the static
 * injectTimeRepository, which does the assignment.
 */
package com.norrato.service;

import com.norrato.repository.TimeRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "cast"
})
public final class TimeSyncService_MembersInjector implements MembersInjector<TimeSyncService> {
  private final Provider<TimeRepository> timeRepositoryProvider;

  public TimeSyncService_MembersInjector(Provider<TimeRepository> timeRepositoryProvider) {
    this.timeRepositoryProvider = timeRepositoryProvider;
  }

  public static MembersInjector<TimeSyncService> create(
      Provider<TimeRepository> timeRepositoryProvider) {
    return new TimeSyncService_MembersInjector(timeRepositoryProvider);
  }

  @Override
  public void injectMembers(TimeSyncService instance) {
    injectTimeRepository(instance, timeRepositoryProvider.get());
  }

  public static void injectTimeRepository(TimeSyncService instance,
      TimeRepository timeRepository) {
    // The field is assigned directly, so it cannot be private and is replaced if it is injected
    // again.
    instance.timeRepository = timeRepository;
  }
}
