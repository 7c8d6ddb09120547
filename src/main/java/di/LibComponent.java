/*
 * Declares the singleton component over six modules. It exposes one CarrotApi, Context, Gson,
 * UserRepository and WssService per component, plus inject methods that take ApiModule and
 * RepositoryModule.
 */
package di;

import android.content.Context;

import com.google.gson.Gson;

import dagger.Component;

import javax.inject.Singleton;

import repository.UserRepository;

@Singleton
@Component(modules = {ContextModule.class, GsonModule.class, RepositoryModule.class, ApiModule.class, RetrofitModule.class, WssServiceModule.class})
public interface LibComponent {

    void inject(ApiModule apiModule);
    void inject(RepositoryModule repositoryModule);

    io.jaldafen.android.lib.CarrotApi getCarrotApi();
    Context getContext();
    Gson getGson();
    UserRepository getUserRep();
    io.jaldafen.android.lib.wss.WssService getWssService();

}
