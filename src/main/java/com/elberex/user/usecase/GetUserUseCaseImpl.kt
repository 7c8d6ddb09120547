/*
 * Delegates the lookup to the repository, so it keeps getUser's behaviour of fetching when nothing
 * is stored.
 */
package com.elberex.user.usecase

import com.elberex.user_api.data.UserRepository
import com.elberex.user_api.data.model.UserModel
import com.elberex.user_api.usecase.GetUserUseCase

/**
 * The stored user, from the repository.
 */
internal class GetUserUseCaseImpl(private val repository: UserRepository) : GetUserUseCase() {

    override suspend fun execute(args: Unit): UserModel = repository.getUser()
}
