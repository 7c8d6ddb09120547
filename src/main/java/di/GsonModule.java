package di;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dagger.Module;
import dagger.Provides;

import io.jaldafen.android.data.network.MetaResponse;
import io.jaldafen.android.data.network.MetaResponseDeserializer;
import io.jaldafen.android.data.network.PopUpMessageDeserializer;
import io.jaldafen.android.data.network.SourceJsonAdapterFactory;
import io.jaldafen.android.data.network.wss_responses.PopUpMessage;

import javax.inject.Singleton;

@Module
public class GsonModule {

    public GsonModule() {
    }

    /**
     * The Gson of the chat server's answers: conversations and messages keep their source JSON,
     * and meta objects and pop-ups have their own readers.
     */
    public static Gson createGson() {
        return new GsonBuilder()
                .registerTypeAdapterFactory(new SourceJsonAdapterFactory())
                .registerTypeAdapter(MetaResponse.class, new MetaResponseDeserializer())
                .registerTypeAdapter(PopUpMessage.class, new PopUpMessageDeserializer())
                .create();
    }

    @Provides
    @Singleton
    public Gson provideGson() {
        return createGson();
    }
}
