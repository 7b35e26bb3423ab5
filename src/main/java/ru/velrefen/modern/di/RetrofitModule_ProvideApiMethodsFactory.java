/*
 * Supplies the APIMethodsNew service for Dagger. get() takes a Retrofit from its provider and
 * passes it to RetrofitModule.provideApiMethods, whose result must not be null. The static create
 * and provideApiMethods methods let callers build the factory, or run the provision, without an
 * existing factory object.
 */
package ru.velrefen.modern.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import ru.velrefen.modern.domain.data.network.APIMethodsNew;

public final class RetrofitModule_ProvideApiMethodsFactory implements Factory<APIMethodsNew> {
  private final RetrofitModule module;

  private final Provider<Retrofit> retrofitProvider;

  public RetrofitModule_ProvideApiMethodsFactory(RetrofitModule module,
      Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public APIMethodsNew get() {
    // The Retrofit is requested on every call, not at construction, so the provider's own scoping
    // decides whether one instance is reused.
    return provideApiMethods(module, retrofitProvider.get());
  }

  public static RetrofitModule_ProvideApiMethodsFactory create(RetrofitModule module,
      Provider<Retrofit> retrofitProvider) {
    return new RetrofitModule_ProvideApiMethodsFactory(module, retrofitProvider);
  }

  public static APIMethodsNew provideApiMethods(RetrofitModule instance, Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(instance.provideApiMethods(retrofit));
  }
}
