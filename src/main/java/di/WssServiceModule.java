/*
 * Makes the WssService from the socket url and app id given at construction; @Singleton keeps one
 * per component.
 */
package di;

import dagger.Module;
import dagger.Provides;

import io.jaldafen.android.lib.wss.WssService;

import javax.inject.Singleton;

@Module
public class WssServiceModule {

    private final String socketUrl;
    private final String appId;

    public WssServiceModule(String socketUrl, String appId) {
        this.socketUrl = socketUrl;
        this.appId = appId;
    }

    @Provides
    @Singleton
    public WssService provideWssService() {
        return new WssService(socketUrl, appId);
    }
}
