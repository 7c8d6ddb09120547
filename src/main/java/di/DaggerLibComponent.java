/*
 * Builds the object graph behind LibComponent. A Builder collects the module instances, then
 * LibComponentImpl wraps each module's factory in a DoubleCheck provider, so each accessor returns
 * one instance that is created on first use and cached after that. Only the Retrofit chain links
 * providers together: the Retrofit builder feeds Retrofit, and Retrofit feeds the CarrotApi
 * provider. Nothing is constructed until an accessor is first called.
 */
package di;

import android.content.Context;

import com.google.gson.Gson;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import repository.UserRepository;

import retrofit2.Retrofit;

public final class DaggerLibComponent {
  private DaggerLibComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Holds one provider for each exposed or intermediate binding. The fields are assigned only in
   * initialize, which the constructor calls, so none is null once an instance exists.
   */
  private static final class LibComponentImpl implements LibComponent {
    private final LibComponentImpl libComponentImpl = this;

    private Provider<io.jaldafen.android.lib.CarrotApi> provideApiProvider;

    private Provider<Context> provideContextProvider;

    private Provider<com.google.gson.Gson> provideGsonProvider;

    private Provider<Retrofit.Builder> provideRetrofitBuilderProvider;

    private Provider<retrofit2.Retrofit> provideRetrofitProvider;

    private Provider<UserRepository> provideUserProvider;

    private Provider<io.jaldafen.android.lib.wss.WssService> provideWssServiceProvider;

    private LibComponentImpl(ContextModule contextModuleParam, GsonModule gsonModuleParam,
        RepositoryModule repositoryModuleParam, ApiModule apiModuleParam,
        RetrofitModule retrofitModuleParam, WssServiceModule wssServiceModuleParam) {

      initialize(contextModuleParam, gsonModuleParam, repositoryModuleParam, apiModuleParam, retrofitModuleParam, wssServiceModuleParam);

    }

    @SuppressWarnings("unchecked")
    private void initialize(final ContextModule contextModuleParam,
        final GsonModule gsonModuleParam, final RepositoryModule repositoryModuleParam,
        final ApiModule apiModuleParam, final RetrofitModule retrofitModuleParam,
        final WssServiceModule wssServiceModuleParam) {
      // Order matters because each factory captures the provider field passed to it when it is
      // created. The Retrofit builder provider must be assigned before the Retrofit provider, and
      // that one before the API provider, or a null provider would be captured.
      this.provideRetrofitBuilderProvider = DoubleCheck.provider(RetrofitBuilderFactory.create(retrofitModuleParam));
      this.provideRetrofitProvider = DoubleCheck.provider(RetrofitFactory.create(retrofitModuleParam, provideRetrofitBuilderProvider));
      this.provideApiProvider = DoubleCheck.provider(ApiFactory.create(apiModuleParam, provideRetrofitProvider));
      // These four providers depend only on their own module, so their order relative to each
      // other does not matter.
      this.provideContextProvider = DoubleCheck.provider(ContextFactory.create(contextModuleParam));
      this.provideGsonProvider = DoubleCheck.provider(GsonFactory.create(gsonModuleParam));
      this.provideUserProvider = DoubleCheck.provider(UserFactory.create(repositoryModuleParam));
      this.provideWssServiceProvider = DoubleCheck.provider(WssServiceFactory.create(wssServiceModuleParam));
    }

    @Override
    public void inject(ApiModule apiModule) {
    }

    @Override
    public void inject(RepositoryModule repositoryModule) {
    }

    @Override
    public io.jaldafen.android.lib.CarrotApi getCarrotApi() {
      // The first call builds the Retrofit builder, then Retrofit, then the API. Later calls
      // return the cached API without running the chain again.
      return provideApiProvider.get();
    }

    @Override
    public Context getContext() {
      return provideContextProvider.get();
    }

    @Override
    public Gson getGson() {
      return provideGsonProvider.get();
    }

    @Override
    public UserRepository getUserRep() {
      return provideUserProvider.get();
    }

    @Override
    public io.jaldafen.android.lib.wss.WssService getWssService() {
      return provideWssServiceProvider.get();
    }
  }

  /**
   * Collects modules through chained setters. Each setter rejects null at once with a
   * NullPointerException, so a module that was never set is caught only in build.
   */
  public static final class Builder {
    private ContextModule contextModule;

    private GsonModule gsonModule;

    private RepositoryModule repositoryModule;

    private ApiModule apiModule;

    private RetrofitModule retrofitModule;

    private WssServiceModule wssServiceModule;

    private Builder() {
    }

    public Builder contextModule(ContextModule contextModule) {
      this.contextModule = Preconditions.checkNotNull(contextModule);
      return this;
    }

    public Builder gsonModule(GsonModule gsonModule) {
      this.gsonModule = Preconditions.checkNotNull(gsonModule);
      return this;
    }

    public Builder repositoryModule(RepositoryModule repositoryModule) {
      this.repositoryModule = Preconditions.checkNotNull(repositoryModule);
      return this;
    }

    public Builder apiModule(ApiModule apiModule) {
      this.apiModule = Preconditions.checkNotNull(apiModule);
      return this;
    }

    public Builder retrofitModule(RetrofitModule retrofitModule) {
      this.retrofitModule = Preconditions.checkNotNull(retrofitModule);
      return this;
    }

    public Builder wssServiceModule(WssServiceModule wssServiceModule) {
      this.wssServiceModule = Preconditions.checkNotNull(wssServiceModule);
      return this;
    }

    public LibComponent build() {
      // Any required module left unset makes build throw IllegalStateException naming that module
      // class.
      Preconditions.checkBuilderRequirement(contextModule, ContextModule.class);
      Preconditions.checkBuilderRequirement(gsonModule, GsonModule.class);
      Preconditions.checkBuilderRequirement(repositoryModule, RepositoryModule.class);
      // ApiModule alone is optional: when none was supplied, a fresh one is made with its
      // no-argument constructor.
      if (apiModule == null) {
        this.apiModule = new ApiModule();
      }
      Preconditions.checkBuilderRequirement(retrofitModule, RetrofitModule.class);
      Preconditions.checkBuilderRequirement(wssServiceModule, WssServiceModule.class);
      // Each build call returns a new component with its own provider caches, even when the same
      // module objects are reused.
      return new LibComponentImpl(contextModule, gsonModule, repositoryModule, apiModule, retrofitModule, wssServiceModule);
    }
  }
}
