/*
 * Shows a result's competencies in a list under three tabs. A tab pick goes to the presenter as a
 * CompetencyFilter, and the presenter hands back the tab to select through setFilter and the items
 * to show through setItems.
 */
package com.elberex.attestation.screens.competencies.competencies_result_details

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.attestation.R_2
import com.elberex.attestation.screens.common.competency.CompetencyDetailsAdapter
import com.elberex.attestation.screens.common.competency.CompetencyResultItem
import com.elberex.screens.android.screen.base.AndroidView
import com.google.android.material.tabs.TabLayout
import javax.inject.Inject

/** The competencies of a result with tabs for best, worst and all. */
internal class CompetenciesResultDetailsView @Inject constructor() : AndroidView<CompetenciesResultDetailsPresenter>() {

    private lateinit var tabs: TabLayout

    private lateinit var adapter: CompetencyDetailsAdapter

    override fun getLayoutId(): Int = R_2.layout.screen_competency_result_details

    override fun getTitle(): String = context.getString(R_2.string.tests_competencies_all_text)

    override fun bindView(view: View) {
        tabs = view.findViewById(R_2.id.filter_tabs)
        // Tabs are added in the order of CompetencyFilter's constants, because a tab's position
        // indexes values() and a filter's ordinal indexes the tabs. Reordering either side mixes
        // up the filters.
        listOf(
            R_2.string.tests_competencies_best_text,
            R_2.string.tests_competencies_worst_text,
            R_2.string.tests_competencies_all_text
        ).forEach { tabs.addTab(tabs.newTab().setText(it)) }
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                presenter.onFilterSelected(CompetencyFilter.values()[tab.position])
            }

            override fun onTabUnselected(tab: TabLayout.Tab) = Unit

            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        })
        adapter = CompetencyDetailsAdapter(presenter)
        view.findViewById<RecyclerView>(R_2.id.competency_list).apply {
            layoutManager = LinearLayoutManager(context)
            // Inside apply, a bare adapter would name the RecyclerView's own property, so the
            // qualified this reaches the view's field.
            adapter = this@CompetenciesResultDetailsView.adapter
        }
    }

    fun setFilter(filter: CompetencyFilter) {
        // If no tab has that index, nothing is selected.
        tabs.getTabAt(filter.ordinal)?.select()
    }

    fun setItems(items: List<CompetencyResultItem>) {
        adapter.setItems(items)
    }
}
