/*
 * Dagger gets Gson through this factory; each get() calls provideGson, which builds a new Gson
 * through GsonModule.createGson().
 */
package di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provider for the com.google.gson.Gson binding that delegates to GsonModule.provideGson().
 */
public final class GsonFactory implements Factory<com.google.gson.Gson> {
  private final GsonModule module;

  public GsonFactory(GsonModule module) {
    this.module = module;
  }

  public static GsonFactory create(GsonModule module) {
    return new GsonFactory(module);
  }

  public static com.google.gson.Gson provideGson(GsonModule instance) {
    // A null from the module fails here instead of being injected.
    return Preconditions.checkNotNullFromProvides(instance.provideGson());
  }

  @Override
  public com.google.gson.Gson get() {
    return provideGson(module);
  }
}
