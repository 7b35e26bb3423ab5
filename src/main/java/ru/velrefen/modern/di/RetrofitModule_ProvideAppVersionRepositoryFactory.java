/*
 * Supplies AppVersionRepository through RetrofitModule. get() reads a String router context and
 * then an APIMethodsNew service from their providers, and passes both to the module's
 * provideAppVersionRepository method. The static create and provideAppVersionRepository methods do
 * the same work, so the graph can build the factory or run the provision directly.
 */
package ru.velrefen.modern.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.velrefen.modern.domain.data.network.APIMethodsNew;
import ru.velrefen.modern.domain.data.repository.version_app.AppVersionRepository;

public final class RetrofitModule_ProvideAppVersionRepositoryFactory implements Factory<AppVersionRepository> {
  private final RetrofitModule module;

  private final Provider<String> routerContextProvider;

  private final Provider<APIMethodsNew> apiServiceProvider;

  public RetrofitModule_ProvideAppVersionRepositoryFactory(RetrofitModule module,
      Provider<String> routerContextProvider, Provider<APIMethodsNew> apiServiceProvider) {
    this.module = module;
    this.routerContextProvider = routerContextProvider;
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public AppVersionRepository get() {
    // Both providers are queried on each call in argument order, so an exception from the first
    // stops the second from being read.
    return provideAppVersionRepository(module, routerContextProvider.get(), apiServiceProvider.get());
  }

  public static RetrofitModule_ProvideAppVersionRepositoryFactory create(RetrofitModule module,
      Provider<String> routerContextProvider, Provider<APIMethodsNew> apiServiceProvider) {
    return new RetrofitModule_ProvideAppVersionRepositoryFactory(module, routerContextProvider, apiServiceProvider);
  }

  public static AppVersionRepository provideAppVersionRepository(RetrofitModule instance,
      String routerContext, APIMethodsNew apiService) {
    // A null from the module method is turned into an exception here, so consumers never receive a
    // null repository.
    return Preconditions.checkNotNullFromProvides(instance.provideAppVersionRepository(routerContext, apiService));
  }
}
