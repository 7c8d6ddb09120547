/*
 * Shows the grouped answers in a list and reports connection problems as a long notice on the root
 * view. The adapter gets a mutable copy of each new list from the presenter.
 */
package com.elberex.myteam.screens.program_test_answers

import com.elberex.core.data.ComponentData
import com.elberex.core.services.Notifier
import com.elberex.myteam.MyTeamResources
import com.elberex.screens.android.screen.list.AndroidListView

/**
 * The list of an employee's answers to a program's test.
 */
class ProgramTestAnswersView : AndroidListView<ProgramTestAnswersPresenter, ProgramTestAnswersAdapter>() {

    override fun getLayoutId(): Int = MyTeamResources.layout.screen_answers_list

    override fun getEmptyViewLayoutId(): Int = MyTeamResources.layout.screen_select_material

    override fun createAdapter(): ProgramTestAnswersAdapter = ProgramTestAnswersAdapter()

    fun setItems(items: List<ComponentData>) {
        // toMutableList makes a new list, so the adapter does not hold the presenter's list.
        adapter.setItems(items.toMutableList())
    }

    fun showConnectionError() {
        Notifier.notify(root, MyTeamResources.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)
    }
}
