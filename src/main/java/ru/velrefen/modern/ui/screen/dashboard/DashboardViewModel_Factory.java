/*
 * Builds a DashboardViewModel from an AppVersionRepository supplied by a provider. Each get()
 * reads the provider and calls the constructor, so every call yields a new view model.
 */
package ru.velrefen.modern.ui.screen.dashboard;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.velrefen.modern.domain.data.repository.version_app.AppVersionRepository;

public final class DashboardViewModel_Factory implements Factory<DashboardViewModel> {
  private final Provider<AppVersionRepository> appVersionRepositoryProvider;

  public DashboardViewModel_Factory(Provider<AppVersionRepository> appVersionRepositoryProvider) {
    this.appVersionRepositoryProvider = appVersionRepositoryProvider;
  }

  @Override
  public DashboardViewModel get() {
    return newInstance(appVersionRepositoryProvider.get());
  }

  public static DashboardViewModel_Factory create(
      Provider<AppVersionRepository> appVersionRepositoryProvider) {
    return new DashboardViewModel_Factory(appVersionRepositoryProvider);
  }

  /**
   * Static, so code that already holds a repository can build the view model without a factory.
   */
  public static DashboardViewModel newInstance(AppVersionRepository appVersionRepository) {
    return new DashboardViewModel(appVersionRepository);
  }
}
