/*
 * Loads the verification form fields into a shared list, fills them from drop-down selections and
 * sends them, reporting each outcome as a Result on dataFlow. The items list is the shared state:
 * requestFormFields fills it, and both updateFields and send read it, so they act on an empty form
 * until a load succeeds. Success built from items holds that same list, so later changes to the
 * list also reach a state already published.
 */
package com.elberex.authorization.screens.verification.form

import androidx.lifecycle.viewModelScope
import com.elberex.authorization.data.models.VerificationModel
import com.elberex.authorization.screens.verification.form.form_dropdown.FormDropDownRepository
import com.elberex.authorization.usecase.GetFormFieldsUseCase
import com.elberex.authorization.usecase.SendFormUseCase
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.experemental.usecase.invoke
import com.elberex.core.experemental.usecase.onFailure
import com.elberex.core.experemental.usecase.onSuccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

class FormViewModel(
    private val getFormFieldsUseCase: GetFormFieldsUseCase,
    private val sendFormUseCase: SendFormUseCase,
    private val selectionRepository: FormDropDownRepository
) : ElberexViewModel() {

    /**
     * Cleared and refilled in place, never reassigned, so references held by earlier Success
     * states stay live.
     */
    private val items = mutableListOf<VerificationModel>()
    val dataFlow = MutableStateFlow<Result>(Result.Loading())

    /**
     * A failure replaces the state with Error and leaves items unchanged.
     */
    fun requestFormFields() {
        getFormFieldsUseCase(Unit)
            .onSuccess {
                items.clear()
                items.addAll(it.data)
                dataFlow.value = Result.Success(items)
            }
            .onFailure { dataFlow.value = Result.Error(it) }
    }

    fun send() {
        viewModelScope.launch {
            try {
                // The send runs off the main thread; any exception it throws is turned into an
                // Error state.
                val result = withContext(Dispatchers.IO) {
                    sendFormUseCase.sendResponse(items)
                }
                dataFlow.emit(
                    Result.Success(
                        data = result.data,
                        isSended = result.isAccepted,
                        hasError = result.data.any { it.hasError }
                    )
                )
            } catch (t: Throwable) {
                dataFlow.emit(Result.Error(t))
            }
        }
    }

    fun updateFields() {
        viewModelScope.launch {
            try {
                // Each fetched id only updates the item with a matching categoryId, using the
                // first selected value; an empty selection makes first() throw, which ends in an
                // Error state.
                selectionRepository.fetch().forEach { (id, selectedValue) ->
                    items.find { it.categoryId == id }?.setInput(selectedValue.first())
                }
                // A new Success instance is created each time, so the refreshed list is still
                // published even though items is the same list object.
                dataFlow.value = Result.Success(items)
            } catch (t: Throwable) {
                dataFlow.emit(Result.Error(t))
            }
        }
    }

    sealed class Result {

        class Success(
            val data: List<VerificationModel>,
            val isSended: Boolean = false,
            val hasError: Boolean = false
        ) : Result()

        class Error(val t: Throwable) : Result()

        class Loading : Result()
    }
}
