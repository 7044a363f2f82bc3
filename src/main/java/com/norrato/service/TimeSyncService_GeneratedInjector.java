/*
 * Lets a component fill in fields of a TimeSyncService instance.
 */
package com.norrato.service;

public interface TimeSyncService_GeneratedInjector {
  void injectTimeSyncService(TimeSyncService timeSyncService);
}
