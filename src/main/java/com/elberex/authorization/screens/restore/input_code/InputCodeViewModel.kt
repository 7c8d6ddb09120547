/*
 * Drives the step where a restore code is entered. sendCode passes the entered code to the
 * verification use case, and getCode asks for a code to be sent again. Each method publishes its
 * outcome into its own state flow. Both flows start as Loading, and these methods only ever
 * replace that with Success or Error, never resetting it to Loading.
 */
package com.elberex.authorization.screens.restore.input_code

import com.elberex.authorization.data.models.RestorePasswordDataModel
import com.elberex.authorization.usecase.GetRestorePasswordCodeUseCase
import com.elberex.authorization.usecase.VerifyCodeUseCase
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.experemental.usecase.invoke
import com.elberex.core.experemental.usecase.onFailure
import com.elberex.core.experemental.usecase.onSuccess
import kotlinx.coroutines.flow.MutableStateFlow

class InputCodeViewModel(
    private val verifyCodeUseCase: VerifyCodeUseCase,
    private val getCodeUseCase: GetRestorePasswordCodeUseCase
) : ElberexViewModel() {

    val sendCodeFlow: MutableStateFlow<Result> = MutableStateFlow(Result.Loading())
    val getCodeFlow: MutableStateFlow<Result> = MutableStateFlow(Result.Loading())

    fun sendCode(type: String, preferredType: String, login: String, code: String) {
        verifyCodeUseCase(VerifyCodeUseCase.Argument(type, preferredType, login, code))
            .onSuccess {
                // A successful verification publishes Success with null data, which the nullable
                // field in this Result allows.
                sendCodeFlow.value = Result.Success(null)
            }.onFailure {
                sendCodeFlow.value = Result.Error(it)
            }
    }

    fun getCode(type: String, preferredType: String, login: String) {
        getCodeUseCase(GetRestorePasswordCodeUseCase.Argument(type, preferredType, login))
            .onSuccess {
                getCodeFlow.value = Result.Success(it.data)
            }.onFailure {
                getCodeFlow.value = Result.Error(it)
            }
    }

    /**
     * These are plain classes, not data classes, so each emitted instance is distinct by identity
     * and a StateFlow passes on every new outcome, even a repeat of the same error.
     */
    sealed class Result {
        class Loading : Result()
        class Success(val data: RestorePasswordDataModel?) : Result()
        class Error(val t: Throwable) : Result()
    }
}
