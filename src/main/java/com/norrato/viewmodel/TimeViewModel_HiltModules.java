/*
 * Registers TimeViewModel with Hilt in two parts. BindsModule places the view model into a
 * ViewModel map keyed by its fully qualified class name. KeyModule contributes the same name to a
 * set of strings.
 */
package com.norrato.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class TimeViewModel_HiltModules {
  private TimeViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.norrato.viewmodel.TimeViewModel")
    public abstract ViewModel binds(TimeViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    @SuppressWarnings("KotlinInternal")
    public static String provide() {
      // Must equal the StringKey in BindsModule so that both entries refer to the same view model.
      return "com.norrato.viewmodel.TimeViewModel";
    }
  }
}
