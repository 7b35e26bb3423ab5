/*
 * Registers LoginViewModel through two Dagger multibinding modules that share one class-name
 * string.
 */
package ru.velrefen.modern.ui.screen.login;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class LoginViewModel_HiltModules {
  private LoginViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Adds the view model to a String-keyed map of ViewModel under the same name that KeyModule
     * puts into its set.
     */
    @Binds
    @IntoMap
    @StringKey("ru.velrefen.modern.ui.screen.login.LoginViewModel")
    public abstract ViewModel binds(LoginViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "ru.velrefen.modern.ui.screen.login.LoginViewModel";
    }
  }
}
