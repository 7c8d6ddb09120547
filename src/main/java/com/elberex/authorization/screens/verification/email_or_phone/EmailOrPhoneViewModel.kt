/*
 * Holds the verification screen's state in a single flow. request loads the form fields for a
 * type, and verify asks for a code for the typed input. Each call writes a success-type result or
 * an Error into dataFlow. Failures from both calls share the Error case, so the screen cannot tell
 * them apart by result type alone.
 */
package com.elberex.authorization.screens.verification.email_or_phone

import com.elberex.authorization.data.models.VerificationModel
import com.elberex.authorization.data.models.VerifyModel
import com.elberex.authorization.usecase.GetCodeUseCase
import com.elberex.authorization.usecase.GetEmailOrPhoneFieldsUseCase
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.experemental.usecase.invoke
import com.elberex.core.experemental.usecase.onFailure
import com.elberex.core.experemental.usecase.onSuccess
import kotlinx.coroutines.flow.MutableStateFlow

class EmailOrPhoneViewModel(
    private val getEmailOrPhoneFieldsUseCase: GetEmailOrPhoneFieldsUseCase,
    private val getCodeUseCase: GetCodeUseCase
) : ElberexViewModel() {

    /**
     * Starts as Loading. The result classes are not data classes, so each new result is a separate
     * instance, and StateFlow emits it even when its content repeats.
     */
    val dataFlow = MutableStateFlow<Result>(Result.Loading())

    fun request(type: String) {
        getEmailOrPhoneFieldsUseCase.invoke(
            GetEmailOrPhoneFieldsUseCase.Arguments(type)
        ).onSuccess {
            dataFlow.value = Result.Success(it.data)
        }.onFailure {
            dataFlow.value = Result.Error(it)
        }
    }

    fun verify(type: String, input: String) {
        getCodeUseCase.invoke(
            GetCodeUseCase.Arguments(type, input)
        ).onSuccess {
            dataFlow.value = Result.OnNewCodeRequested(it.data)
        }.onFailure {
            dataFlow.value = Result.Error(it)
        }
    }

    sealed class Result {
        class Loading : Result()
        class Error(val t: Throwable) : Result()
        class Success(val data: List<VerificationModel>, val verified: VerifyModel? = null) :
            Result()

        class OnNewCodeRequested(val verified: VerifyModel) : Result()
    }
}
