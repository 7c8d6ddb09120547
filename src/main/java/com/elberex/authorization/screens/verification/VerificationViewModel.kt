/*
 * Drives a paged verification form: request loads a page of fields through GetInfoFieldsUseCase,
 * and send submits them through SendUserInfoUseCase and marks the fields the server rejected. Both
 * first call storeInput, which saves each item's typed text and dropdown choice into inputs, keyed
 * by type and category id. This lets values survive a reload of page one and be reapplied to
 * freshly loaded models. The shared items list is published through dataFlow as Result.Success, or
 * as Result.Error on failure.
 */
package com.elberex.authorization.screens.verification

import androidx.lifecycle.viewModelScope
import com.elberex.authorization.data.models.VerificationModel
import com.elberex.authorization.services.AuthorizationStringProvider
import com.elberex.authorization.usecase.GetInfoFieldsUseCase
import com.elberex.authorization.usecase.SendUserInfoUseCase
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.experemental.usecase.invoke
import com.elberex.core.experemental.usecase.onFailure
import com.elberex.core.experemental.usecase.onSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VerificationViewModel(
    private val getInfoFieldsUseCase: GetInfoFieldsUseCase,
    private val sendUserInfoUseCase: SendUserInfoUseCase,
    private val stringProvider: AuthorizationStringProvider,
) : ElberexViewModel() {

    val dataFlow = MutableStateFlow<Result>(Result.Loading())
    private val items = mutableListOf<VerificationModel>()
    private val inputs = mutableMapOf<InputKey, InputValue>()

    fun request(page: Int) {
        storeInput()

        getInfoFieldsUseCase(GetInfoFieldsUseCase.Arguments(page))
            .onSuccess { result ->
                result.meta?.pagination?.let { pagination ->
                    if (pagination.currentPage <= 1) {
                        // A current page of 1 or less restarts the list, and later pages append.
                        // This branch runs only when pagination is present; without it, items is
                        // left unchanged.
                        items.clear()
                    }

                    result.data.forEach { model ->
                        inputs[InputKey(model.type, model.categoryId)]?.let {
                            model.input = it.input
                            model.dropDownSelectedId = it.groupId
                        }
                    }

                    items.addAll(result.data)
                }

                // Missing pagination counts as the last page. For example, currentPage 2 with
                // pagesCount 3 gives false.
                val isLastPage = result.meta?.pagination?.let { it.currentPage == it.pagesCount } ?: true
                dataFlow.value = Result.Success(
                    data = items,
                    isLastPage = isLastPage,
                )

            }
            .onFailure {
                dataFlow.value = Result.Error(it)
            }
    }

    fun send() {
        storeInput()
        viewModelScope.launch {
            try {
                val result = withContext(Dispatchers.IO) {
                    sendUserInfoUseCase(Unit)
                }
                // Clears earlier marks so only the errors from this response are shown.
                items.forEach {
                    it.hasError = false
                    it.hint = ""
                }
                // Each error key is compared with a field's type or with its category id as text.
                // Only the first matching item is marked, and unmatched keys are ignored.
                result.errors.forEach { (type, _) ->
                    items.firstOrNull { it.type == type || it.categoryId.toString() == type }
                        ?.apply {
                            hasError = true
                            hint = stringProvider.verificationIncorrectFieldText
                        }
                }
                // isSended is true only when the response lists no errors.
                dataFlow.emit(
                    Result.Success(
                        data = items,
                        isLastPage = false,
                        isSended = result.errors.isEmpty()
                    )
                )
            } catch (e: Throwable) {
                dataFlow.emit(Result.Error(e))
            }
        }
    }

    /**
     * putAll replaces existing keys, so fresh values win. Items sharing a type and categoryId keep
     * only the last one's values.
     */
    private fun storeInput() {
        inputs.putAll(
            items.associate {
                InputKey(it.type, it.categoryId) to InputValue(
                    input = it.input,
                    groupId = it.dropDownSelectedId
                )
            }
        )
    }

    /**
     * id holds the model's categoryId and may be null.
     */
    private data class InputKey(
        val type: String,
        val id: Int?
    )

    private data class InputValue(
        val input: String,
        val groupId: Int?
    )

    sealed class Result {
        class Loading : Result()

        class Success(
            val data: List<VerificationModel>,
            val isLastPage: Boolean = true,
            val isSended: Boolean = false
        ) : Result()

        class Error(val t: Throwable) : Result()
    }
}
