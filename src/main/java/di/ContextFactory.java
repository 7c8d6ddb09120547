/*
 * Dagger gets the Context through this factory; get() asks the module each time, which returns the
 * context it was built with.
 */
package di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provider for the android.content.Context binding that delegates to ContextModule.provideContext().
 */
public final class ContextFactory implements Factory<android.content.Context> {
  private final ContextModule module;

  public ContextFactory(ContextModule module) {
    this.module = module;
  }

  public static ContextFactory create(ContextModule module) {
    return new ContextFactory(module);
  }

  public static android.content.Context provideContext(ContextModule instance) {
    // Fails with a NullPointerException if the module holds a null context.
    return Preconditions.checkNotNullFromProvides(instance.provideContext());
  }

  @Override
  public android.content.Context get() {
    return provideContext(module);
  }
}
