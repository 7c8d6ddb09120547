/*
 * Runs one of three verification use cases per call and publishes the outcome as the single state
 * of a shared flow. Each public method wraps its type and input in that use case's Arguments, maps
 * success to its own Result subtype and failure to Result.Error. The newest write replaces
 * whatever state observers last saw.
 */
package com.elberex.authorization.screens.verification.code

import com.elberex.authorization.data.models.VerificationModel
import com.elberex.authorization.data.models.VerifyModel
import com.elberex.authorization.usecase.GetCodeFieldsUseCase
import com.elberex.authorization.usecase.GetCodeUseCase
import com.elberex.authorization.usecase.SendCodeUseCase
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.experemental.usecase.invoke
import com.elberex.core.experemental.usecase.onFailure
import com.elberex.core.experemental.usecase.onSuccess
import kotlinx.coroutines.flow.MutableStateFlow

class CodeViewModel(private val getCodeFieldsUseCase: GetCodeFieldsUseCase,
                    private val sendCodeUseCase: SendCodeUseCase,
                    private val getCodeUseCase: GetCodeUseCase) : ElberexViewModel() {

    /**
     * Starts as Loading, and no method sets Loading again, so an earlier result stays visible
     * until a later call's callback writes.
     */
    val dataFlow = MutableStateFlow<Result>(Result.Loading())

    fun request(type: String, input: String) {
        getCodeFieldsUseCase(GetCodeFieldsUseCase.Arguments(type, input))
            .onSuccess { dataFlow.value = Result.Success(it.data) }
            .onFailure { dataFlow.value = Result.Error(it)}
    }


    fun sendCode(type: String, input: String) {
        sendCodeUseCase(SendCodeUseCase.Arguments(type, input))
            .onSuccess { dataFlow.value = Result.Accepted() }
            .onFailure { dataFlow.value = Result.Error(it) }
    }
    
    fun getNewCode(type: String, adress: String) {
        getCodeUseCase(GetCodeUseCase.Arguments(type, adress))
            .onSuccess {
                dataFlow.value = Result.OnNewCodeRequested(it.data)
            }
            .onFailure {
                dataFlow.value = Result.Error(it)
            }
    }


    /**
     * Subtypes are plain classes, so every write is a new instance unequal to the last; the flow
     * therefore emits a repeated Accepted or Error instead of dropping it as unchanged.
     */
    sealed class Result {
        class Loading: Result()
        class Accepted: Result()
        class Error(val t: Throwable): Result()
        class OnNewCodeRequested(val verified: VerifyModel): Result()
        class Success(val data: List<VerificationModel>) : Result()

    }
}
