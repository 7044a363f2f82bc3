/*
 * Declares the hook through which ActivityC injects MainActivity's dependencies.
 */
package com.norrato;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
