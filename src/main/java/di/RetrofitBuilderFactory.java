/*
 * Dagger gets the Retrofit.Builder through this factory; each get() calls provideRetrofitBuilder,
 * which makes a new OkHttp client and builder that RetrofitModule.provideRetrofit then builds.
 */
package di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provider for the retrofit2.Retrofit.Builder binding that delegates to RetrofitModule.provideRetrofitBuilder().
 */
public final class RetrofitBuilderFactory implements Factory<retrofit2.Retrofit.Builder> {
  private final RetrofitModule module;

  public RetrofitBuilderFactory(RetrofitModule module) {
    this.module = module;
  }

  public static RetrofitBuilderFactory create(RetrofitModule module) {
    return new RetrofitBuilderFactory(module);
  }

  public static retrofit2.Retrofit.Builder provideRetrofitBuilder(RetrofitModule instance) {
    // A null builder from the module fails here with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideRetrofitBuilder());
  }

  @Override
  public retrofit2.Retrofit.Builder get() {
    return provideRetrofitBuilder(module);
  }
}
