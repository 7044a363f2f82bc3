/*
 * Lets a component fill in fields of a FloatingWindowService instance.
 */
package com.norrato.service;

public interface FloatingWindowService_GeneratedInjector {
  void injectFloatingWindowService(FloatingWindowService floatingWindowService);
}
