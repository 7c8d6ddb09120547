/*
 * Makes the Retrofit for the chat server in two steps: the builder gets the base url, an OkHttp
 * client with the auth interceptor, the Gson converter and the RxJava2 call adapter, and
 * provideRetrofit builds it; ApiModule then makes CarrotApi from that Retrofit.
 */
package di;

import com.google.gson.Gson;

import dagger.Module;
import dagger.Provides;

import io.reactivex.schedulers.Schedulers;

import javax.inject.Singleton;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

@Module
public class RetrofitModule {

    private final String baseUrl;
    private final Gson gson;
    /**
     * Adds the app's keys and the user's token to every call.
     */
    private final Interceptor authInterceptor;

    public RetrofitModule(String baseUrl, Gson gson, Interceptor authInterceptor) {
        this.baseUrl = baseUrl;
        this.gson = gson;
        this.authInterceptor = authInterceptor;
    }

    /**
     * Calls run on the io scheduler, so they can be made from the main thread.
     */
    @Provides
    @Singleton
    public Retrofit.Builder provideRetrofitBuilder() {
        // Every request of this client passes through authInterceptor before it is sent.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(authInterceptor)
                .build();
        // The Gson given to the constructor reads and writes the request and response bodies.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(Schedulers.io()));
    }

    @Provides
    @Singleton
    public Retrofit provideRetrofit(Retrofit.Builder builder) {
        return builder.build();
    }
}
