/*
 * Fills the timeRepository field of a FloatingWindowService that already exists. injectMembers
 * takes a TimeRepository from the held provider and passes it to the static injectTimeRepository,
 * which assigns the field directly.
 */
package com.norrato.service;

import com.norrato.repository.TimeRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "cast"
})
public final class FloatingWindowService_MembersInjector implements MembersInjector<FloatingWindowService> {
  private final Provider<TimeRepository> timeRepositoryProvider;

  public FloatingWindowService_MembersInjector(Provider<TimeRepository> timeRepositoryProvider) {
    this.timeRepositoryProvider = timeRepositoryProvider;
  }

  public static MembersInjector<FloatingWindowService> create(
      Provider<TimeRepository> timeRepositoryProvider) {
    return new FloatingWindowService_MembersInjector(timeRepositoryProvider);
  }

  @Override
  public void injectMembers(FloatingWindowService instance) {
    // get() is called on every injection, so whether services share one repository depends on the
    // provider's scope.
    injectTimeRepository(instance, timeRepositoryProvider.get());
  }

  public static void injectTimeRepository(FloatingWindowService instance,
      TimeRepository timeRepository) {
    instance.timeRepository = timeRepository;
  }
}
