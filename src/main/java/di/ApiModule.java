/*
 * Makes the chat server's CarrotApi by letting Retrofit implement the interface; @Singleton keeps
 * one per component.
 */
package di;

import dagger.Module;
import dagger.Provides;

import io.jaldafen.android.lib.CarrotApi;

import javax.inject.Singleton;

import retrofit2.Retrofit;

@Module
public class ApiModule {

    public ApiModule() {
    }

    @Provides
    @Singleton
    public CarrotApi provideApi(Retrofit retrofit) {
        return retrofit.create(CarrotApi.class);
    }
}
