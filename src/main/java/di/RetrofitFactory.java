/*
 * Produces a Retrofit by taking a Retrofit.Builder from its provider and passing it to
 * RetrofitModule.provideRetrofit. If that method returns null, a NullPointerException is thrown
 * instead.
 */
package di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.Providers;

import retrofit2.Retrofit;

public final class RetrofitFactory implements Factory<Retrofit> {
  private final RetrofitModule module;

  private final Provider<Retrofit.Builder> builderProvider;

  public RetrofitFactory(RetrofitModule module,
      Provider<Retrofit.Builder> builderProvider) {
    this.module = module;
    this.builderProvider = builderProvider;
  }

  /**
   * Adapts a javax.inject provider into Dagger's Provider type, so callers holding either kind can
   * create the factory.
   */
  public static RetrofitFactory create(RetrofitModule module,
      javax.inject.Provider<Retrofit.Builder> builderProvider) {
    return new RetrofitFactory(module, Providers.asDaggerProvider(builderProvider));
  }

  public static Retrofit provideRetrofit(RetrofitModule instance, Retrofit.Builder builder) {
    return Preconditions.checkNotNullFromProvides(instance.provideRetrofit(builder));
  }

  public static RetrofitFactory create(RetrofitModule module,
      Provider<Retrofit.Builder> builderProvider) {
    return new RetrofitFactory(module, builderProvider);
  }

  @Override
  public Retrofit get() {
    // Each call makes a new Retrofit; caching comes only from a DoubleCheck wrapper around this
    // factory.
    return provideRetrofit(module, builderProvider.get());
  }
}
