/*
 * Abstract use case that takes no input and yields a UserModel.
 */
package com.elberex.user_api.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.user_api.data.model.UserModel

abstract class GetUserUseCase : UseCase<Unit, UserModel>()
