/*
 * Declares providers for the user feature's repository, its get-user use case and its Retrofit
 * network API. Each provider looks up its own dependencies through the application assembly when
 * it runs. The repository needs the network API and the use case needs the repository, so a
 * request for the use case pulls in the whole chain.
 */
package com.elberex.user

import com.elberex.core.app.BaseApp
import com.elberex.core.data.user.UserStorage
import com.elberex.core.services.auth.AuthStorage
import com.elberex.core.services.network.retrofit.NetworkApiFactory
import com.elberex.feather.Provides
import com.elberex.screens.assembly.DependencyContainer
import com.elberex.user.data.network.api.UserNetworkApi
import com.elberex.user.data.repository.UserRepositoryImpl
import com.elberex.user.usecase.GetUserUseCaseImpl
import com.elberex.user_api.data.UserRepository
import com.elberex.user_api.usecase.GetUserUseCase

import javax.inject.Singleton

internal class UserDependencyContainer : DependencyContainer {

    @Singleton
    @Provides
    fun userRepository(): UserRepository {
        return UserRepositoryImpl(
            BaseApp.getApplication().assembly.getInstance(UserStorage::class.java),
            BaseApp.getApplication().assembly.getInstance(AuthStorage::class.java),
            BaseApp.getApplication().assembly.getInstance(UserNetworkApi::class.java)
        )
    }

    @Provides
    fun getUserUseCase(): GetUserUseCase {
        return GetUserUseCaseImpl(
            BaseApp.getApplication().assembly.getInstance(UserRepository::class.java)
        )
    }

    @Singleton
    @Provides
    fun userNetworkApi(): UserNetworkApi {
        // The API is created from the Retrofit builder of the shared NetworkApiFactory.
        return BaseApp.getApplication().assembly.getInstance(NetworkApiFactory::class.java)
            .retrofit.build()
            .create(UserNetworkApi::class.java)
    }
}
