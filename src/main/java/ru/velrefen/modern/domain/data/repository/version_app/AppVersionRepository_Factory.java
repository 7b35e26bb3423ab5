/*
 * Creates AppVersionRepository by calling its constructor directly, not through a module method.
 * It passes a router context String and an APIMethodsNew service taken from two providers. get()
 * reads both providers on every call and builds a new repository each time.
 */
package ru.velrefen.modern.domain.data.repository.version_app;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.velrefen.modern.domain.data.network.APIMethodsNew;

public final class AppVersionRepository_Factory implements Factory<AppVersionRepository> {
  private final Provider<String> routerContextProvider;

  private final Provider<APIMethodsNew> apiServiceProvider;

  public AppVersionRepository_Factory(Provider<String> routerContextProvider,
      Provider<APIMethodsNew> apiServiceProvider) {
    this.routerContextProvider = routerContextProvider;
    this.apiServiceProvider = apiServiceProvider;
  }

  @Override
  public AppVersionRepository get() {
    return newInstance(routerContextProvider.get(), apiServiceProvider.get());
  }

  public static AppVersionRepository_Factory create(Provider<String> routerContextProvider,
      Provider<APIMethodsNew> apiServiceProvider) {
    return new AppVersionRepository_Factory(routerContextProvider, apiServiceProvider);
  }

  public static AppVersionRepository newInstance(String routerContext, APIMethodsNew apiService) {
    // Unlike the RetrofitModule path, no null check runs here, and the constructor receives both
    // values exactly as given.
    return new AppVersionRepository(routerContext, apiService);
  }
}
