/*
 * Registers DashboardViewModel through two Dagger multibinding modules that share one class-name
 * string.
 */
package ru.velrefen.modern.ui.screen.dashboard;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class DashboardViewModel_HiltModules {
  private DashboardViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts the view model into a String-keyed map of ViewModel. The key is the same string that
     * KeyModule adds to its set, so lookups by that name resolve here.
     */
    @Binds
    @IntoMap
    @StringKey("ru.velrefen.modern.ui.screen.dashboard.DashboardViewModel")
    public abstract ViewModel binds(DashboardViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "ru.velrefen.modern.ui.screen.dashboard.DashboardViewModel";
    }
  }
}
