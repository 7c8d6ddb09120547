/*
 * Dagger builds CarrotApi through this factory: get() takes a Retrofit from its provider on each
 * call and passes it with the module to provideApi.
 */
package di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.Providers;

import io.jaldafen.android.lib.CarrotApi;

import retrofit2.Retrofit;

/**
 * Provider for the CarrotApi binding that delegates to ApiModule.provideApi(Retrofit).
 */
public final class ApiFactory implements Factory<CarrotApi> {
  private final ApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ApiFactory(ApiModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  /**
   * Wraps a javax.inject provider as Dagger's Provider, so both create overloads make the same
   * factory.
   */
  public static ApiFactory create(ApiModule module, javax.inject.Provider<Retrofit> retrofitProvider) {
    return new ApiFactory(module, Providers.asDaggerProvider(retrofitProvider));
  }

  public static ApiFactory create(ApiModule module, Provider<Retrofit> retrofitProvider) {
    return new ApiFactory(module, retrofitProvider);
  }

  public static CarrotApi provideApi(ApiModule instance, Retrofit retrofit) {
    // A null from the module fails here with a NullPointerException instead of being injected.
    return Preconditions.checkNotNullFromProvides(instance.provideApi(retrofit));
  }

  @Override
  public CarrotApi get() {
    return provideApi(module, retrofitProvider.get());
  }
}
