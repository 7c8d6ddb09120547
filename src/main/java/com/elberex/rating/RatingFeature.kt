/*
 * Supplies the rating feature's objects to the app's dependency assembly. createDependencies
 * returns a container whose @Provides methods build the repository from the networking factory,
 * user storage and key-value store. They also build the main view model from the repository,
 * module descriptions and the is-new entity repository, each looked up through BaseApp's assembly.
 */
package com.elberex.rating

import com.elberex.core.app.BaseApp
import com.elberex.core.data.user.UserStorage
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.feather.Provides
import com.elberex.keyvaluestore.KeyValueStore
import com.elberex.rating.data.RatingRepository
import com.elberex.rating.screens.main.RatingMainViewModel
import com.elberex.rating.services.RatingApi
import com.elberex.screens.assembly.DependencyContainer
import javax.inject.Singleton

class RatingFeature : RatingFeatureApi {
    companion object {
        fun createDependencies() = object : DependencyContainer {
            // Marked @Singleton so the assembly can keep one repository; each time this method
            // runs it builds a new Retrofit instance and creates RatingApi from it.
            @Provides
            @Singleton
            fun ratingRepository() = RatingRepository(
                api = BaseApp
                    .getApplication()
                    .assembly
                    .getInstance(NetworkApiFactory::class.java)
                    .retrofit
                    .build()
                    .create(RatingApi::class.java),
                userStorage = BaseApp
                    .getApplication()
                    .assembly
                    .getInstance(UserStorage::class.java),
                keyValueStore = BaseApp
                    .getApplication()
                    .assembly
                    .getInstance(KeyValueStore::class.java)
            )

            // Not a singleton, so each request gets a new view model; its repository is looked up
            // in the assembly rather than by calling ratingRepository() directly.
            @Provides
            fun ratingMainViewModel() =
                RatingMainViewModel(
                    repository = BaseApp.getApplication().assembly.getInstance(
                        RatingRepository::class.java
                    ),
                    moduleProvider = BaseApp.getApplication().assembly.getInstance(
                        ModuleDescriptionProvider::class.java
                    ),
                    isNewMenuProvider = BaseApp.getApplication().assembly.getInstance(
                        IsNewEntityRepository::class.java
                    )
                )
        }
    }
}
