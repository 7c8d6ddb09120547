/*
 * Loads a named materials filter through one use case and saves it through another, publishing the
 * result on one shared flow. Both run in the view model's scope; a failure is printed and leaves
 * the flow as it was.
 */
package com.elberex.myteam.screens.materials_tab.filter

import androidx.lifecycle.viewModelScope
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.myteam.data.models.FilterModel
import com.elberex.myteam.usecase.GetFilterUseCase
import com.elberex.myteam.usecase.SetFilterUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

/**
 * Loads and saves the materials filter of a list by the filter's name.
 */
class FilterViewModel(
    private val setFilterUseCase: SetFilterUseCase,
    private val getFilterUseCase: GetFilterUseCase,
) : ElberexViewModel() {

    /**
     * replay = 1 gives a late collector the last filter at once.
     */
    private val filterState = MutableSharedFlow<FilterModel>(replay = 1)

    /** The filter last loaded or saved. */
    val filterFlow: Flow<FilterModel>
        get() = filterState

    fun request(name: String) {
        viewModelScope.launch {
            try {
                // When loading throws, nothing is emitted, so collectors keep the previous filter.
                filterState.emit(getFilterUseCase.execute(name))
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }

    fun setFilter(name: String, model: FilterModel) {
        viewModelScope.launch {
            try {
                setFilterUseCase.execute(SetFilterUseCase.Arguments(name, model))
                // The model is emitted only after the save succeeds, so the flow never shows an
                // unsaved filter.
                filterState.emit(model)
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }
}
