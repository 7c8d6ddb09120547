/*
 * Loads a test's scored competencies once through the shared result interactor and keeps them in
 * items. It then shows the part the current filter picks; the view's tabs switch the filter
 * without reloading.
 */
package com.elberex.attestation.screens.competencies.competencies_result_details

import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.attestation.screens.common.competency.CompetencyResultItem
import com.elberex.attestation.screens.competencies.competencies_result.CompetenciesResultInteractor
import com.elberex.core.services.repository.runCoroutine
import com.elberex.screens.types.base.presenter.Presenter
import javax.inject.Inject

/**
 * The competencies of a competency test's result, filtered: the reached ones, the missed ones or
 * all; the filter can be switched.
 */
internal class CompetenciesResultDetailsPresenter @Inject constructor() :
    Presenter<AttestationAndroidRouter, CompetenciesResultDetailsView, CompetenciesResultInteractor, CompetenciesResultDetailsArguments>() {

    private var items: List<CompetencyResultItem> = emptyList()

    private var filter = CompetencyFilter.All

    override fun viewCreated() {
        super.viewCreated()
        // The filter starts as the arguments' one. Selecting its tab can call back
        // onFilterSelected, which shows the still empty list until loading ends.
        filter = arguments.filter
        view.setFilter(filter)
        runCoroutine<List<CompetencyResultItem>> {
            execute { interactor.getItems(arguments.id) }
            onSuccess { items, _ ->
                this@CompetenciesResultDetailsPresenter.items = items
                show()
            }
            // On error the list keeps its current items, which are empty on the first load.
            onError { show() }
        }
    }

    fun onFilterSelected(filter: CompetencyFilter) {
        this.filter = filter
        show()
    }

    private fun show() {
        view.setItems(
            when (filter) {
                // Progress values of 100, 0 and 100 give two items for Best, one for Worst and
                // three for All.
                CompetencyFilter.Best -> items.filter { it.progress == 100 }
                CompetencyFilter.Worst -> items.filter { it.progress < 100 }
                CompetencyFilter.All -> items
            }
        )
    }
}
