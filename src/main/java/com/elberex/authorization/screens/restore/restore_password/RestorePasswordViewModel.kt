/*
 * Requests a password-restore code for a login and publishes the outcome in dataFlow. The flow
 * starts as Loading and is then set to Success with the returned data, or to Error with the
 * failure.
 */
package com.elberex.authorization.screens.restore.restore_password

import com.elberex.authorization.data.models.RestorePasswordDataModel
import com.elberex.authorization.usecase.GetRestorePasswordCodeUseCase
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.experemental.usecase.invoke
import com.elberex.core.experemental.usecase.onFailure
import com.elberex.core.experemental.usecase.onSuccess
import kotlinx.coroutines.flow.MutableStateFlow

class RestorePasswordViewModel(
    private val getCodeUseCase: GetRestorePasswordCodeUseCase
) : ElberexViewModel() {

    val dataFlow: MutableStateFlow<Result> = MutableStateFlow(Result.Loading())

    fun request(type: String, login: String) {
        // The preferred type is always the fixed value "email" here, while the input-code screen
        // takes it as an argument.
        getCodeUseCase(
            GetRestorePasswordCodeUseCase.Argument(
                type,
                "email",
                login
            )
        ).onSuccess {
            dataFlow.value = Result.Success(it.data)
        }.onFailure {
            dataFlow.value = Result.Error(it)
        }
    }

    sealed class Result {
        class Loading : Result()
        class Success(val data: RestorePasswordDataModel) : Result()
        class Error(val t: Throwable) : Result()
    }
}
