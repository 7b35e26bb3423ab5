/*
 * Creates PhoneViewModel instances for Dagger: get() pulls a repository from the provider on each
 * call and passes it to the constructor through newInstance. create wraps a provider in a new
 * factory, and newInstance builds a view model directly from a repository already in hand.
 */
package ru.velrefen.app.screens.newregistration.phone;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.velrefen.modern.domain.data.repository.version_app.AppVersionRepository;

public final class PhoneViewModel_Factory implements Factory<PhoneViewModel> {
  private final Provider<AppVersionRepository> appVersionRepositoryProvider;

  public PhoneViewModel_Factory(Provider<AppVersionRepository> appVersionRepositoryProvider) {
    this.appVersionRepositoryProvider = appVersionRepositoryProvider;
  }

  @Override
  public PhoneViewModel get() {
    return newInstance(appVersionRepositoryProvider.get());
  }

  public static PhoneViewModel_Factory create(
      Provider<AppVersionRepository> appVersionRepositoryProvider) {
    return new PhoneViewModel_Factory(appVersionRepositoryProvider);
  }

  public static PhoneViewModel newInstance(AppVersionRepository appVersionRepository) {
    return new PhoneViewModel(appVersionRepository);
  }
}
