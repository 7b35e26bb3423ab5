/*
 * Builds a LoginViewModel from an AppVersionRepository taken from a provider. Each get() reads the
 * provider and calls the constructor, so repeated calls give separate view models.
 */
package ru.velrefen.modern.ui.screen.login;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.velrefen.modern.domain.data.repository.version_app.AppVersionRepository;

public final class LoginViewModel_Factory implements Factory<LoginViewModel> {
  private final Provider<AppVersionRepository> appVersionRepositoryProvider;

  public LoginViewModel_Factory(Provider<AppVersionRepository> appVersionRepositoryProvider) {
    this.appVersionRepositoryProvider = appVersionRepositoryProvider;
  }

  @Override
  public LoginViewModel get() {
    return newInstance(appVersionRepositoryProvider.get());
  }

  public static LoginViewModel_Factory create(
      Provider<AppVersionRepository> appVersionRepositoryProvider) {
    return new LoginViewModel_Factory(appVersionRepositoryProvider);
  }

  /**
   * Static, so code that already holds a repository can create the view model without a factory.
   */
  public static LoginViewModel newInstance(AppVersionRepository appVersionRepository) {
    return new LoginViewModel(appVersionRepository);
  }
}
