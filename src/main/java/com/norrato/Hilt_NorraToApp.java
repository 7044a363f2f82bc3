/*
 * Base class of NorraToApp in the shape Hilt generates: it builds SingletonC once, with the
 * application as its context, and injects the application in onCreate. Activities and services
 * reach their components through this class's component manager.
 */
package com.norrato;

import android.app.Application;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

public abstract class Hilt_NorraToApp extends Application implements GeneratedComponentManagerHolder {
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(
      () -> DaggerNorraToApp_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(Hilt_NorraToApp.this))
          .build());

  private boolean injected = false;

  @Override
  public final ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager.generatedComponent();
  }

  @Override
  public void onCreate() {
    if (!injected) {
      injected = true;
      ((NorraToApp_GeneratedInjector) generatedComponent()).injectNorraToApp((NorraToApp) this);
    }
    super.onCreate();
  }
}
