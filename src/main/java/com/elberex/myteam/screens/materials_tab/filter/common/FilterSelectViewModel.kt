/*
 * Holds the filter list's load state as a flow that the screen collects. The state starts as
 * Loading, and subclasses set it to Success with items or Error with the failure.
 */
package com.elberex.myteam.screens.materials_tab.filter.common

import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.myteam.data.models.filter.FilterSelectItem
import kotlinx.coroutines.flow.MutableStateFlow

open class FilterSelectViewModel : ElberexViewModel() {

    val state: MutableStateFlow<Result> = MutableStateFlow(Result.Loading())

    sealed class Result {

        class Loading : Result()

        class Success(
            val items: List<FilterSelectItem>
        ) : Result()

        class Error(val throwable: Throwable) : Result()

    }

}
