/*
 * Supplies the UserRepository passed to its constructor as a singleton binding. A null repository
 * fails only when it is first provided.
 */
package di;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import repository.UserRepository;

@Module
public class RepositoryModule {

    private UserRepository userRepository;

    public RepositoryModule(UserRepository userRepository) {
        this.userRepository = userRepository;
    }

    @Provides
    @Singleton
    public UserRepository provideUser(){
        return userRepository;
    }
}
