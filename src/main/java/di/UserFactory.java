/*
 * Hands out the UserRepository held by a RepositoryModule and rejects null with a
 * NullPointerException. It keeps no cache of its own.
 */
package di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import repository.UserRepository;

public final class UserFactory implements Factory<UserRepository> {
  private final RepositoryModule module;

  public UserFactory(RepositoryModule module) {
    this.module = module;
  }

  public static UserFactory create(RepositoryModule module) {
    return new UserFactory(module);
  }

  public static UserRepository provideUser(RepositoryModule instance) {
    return Preconditions.checkNotNullFromProvides(instance.provideUser());
  }

  @Override
  public UserRepository get() {
    return provideUser(module);
  }
}
