/*
 * Loads pages of options for one form field through the use case and collects them into a single
 * list. The result is published as a state flow that starts in Loading; after that, only Success
 * or Error are set here.
 */
package com.elberex.authorization.screens.verification.form.form_dropdown

import com.elberex.authorization.data.models.FormDropDownItemModel
import com.elberex.authorization.usecase.GetFormDropDownFieldsUseCase
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.experemental.usecase.invoke
import com.elberex.core.experemental.usecase.onFailure
import com.elberex.core.experemental.usecase.onSuccess
import kotlinx.coroutines.flow.MutableStateFlow

class FormDropDownViewModel(
    private val getFormDropDownFieldsUseCase: GetFormDropDownFieldsUseCase
) : ElberexViewModel() {

    val dataFlow: MutableStateFlow<Result> = MutableStateFlow(Result.Loading())
    private val list = mutableListOf<FormDropDownItemModel>()

    fun requestFields(id: Int, page: Int, query: String) {
        // Page 1 starts a new listing, for example after a new search, so it drops the old items.
        // Later pages add to them: 20 items on page 1 and then 20 on page 2 give a Success with
        // 40.
        if (page == 1) {
            list.clear()
        }
        getFormDropDownFieldsUseCase(GetFormDropDownFieldsUseCase.Arguments(id = id, page = page, query = query)).onSuccess {
            list.addAll(it.data)
            // Each Success carries this same mutable list object, which is changed in place on
            // later pages.
            dataFlow.value = Result.Success(list, it.isLastPage)
        }.onFailure {
            dataFlow.value = Result.Error(it)
        }
    }

    sealed class Result {
        class Success(val data: List<FormDropDownItemModel>, val isLastPage: Boolean = false) : Result()
        class Error(val t: Throwable) : Result()
        class Loading : Result()
    }
}
