/*
 * Dagger gets the WssService through this factory; each get() calls provideWssService, which makes
 * a new WssService from the socket url and app id the module holds.
 */
package di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provider for the io.jaldafen.android.lib.wss.WssService binding that delegates to WssServiceModule.provideWssService().
 */
public final class WssServiceFactory implements Factory<io.jaldafen.android.lib.wss.WssService> {
  private final WssServiceModule module;

  public WssServiceFactory(WssServiceModule module) {
    this.module = module;
  }

  public static WssServiceFactory create(WssServiceModule module) {
    return new WssServiceFactory(module);
  }

  public static io.jaldafen.android.lib.wss.WssService provideWssService(WssServiceModule instance) {
    // A null from the module fails here with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(instance.provideWssService());
  }

  @Override
  public io.jaldafen.android.lib.wss.WssService get() {
    return provideWssService(module);
  }
}
