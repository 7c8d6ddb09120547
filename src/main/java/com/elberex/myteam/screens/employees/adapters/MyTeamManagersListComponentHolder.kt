/*
 * Group row that holds a nested vertical list of manager items. The list is drawn by
 * EmployeesAdapter with a line decoration between entries, and setItems passes items straight to
 * that adapter.
 */
package com.elberex.myteam.screens.employees.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.GroupComponentHolder
import com.elberex.core.inflate
import com.elberex.core.view.decorators.StubLineDecorator
import com.elberex.myteam.R
import com.elberex.myteam.screens.employees.EmployeesPresenter

class MyTeamManagersListComponentHolder(
    parent: ViewGroup,
    private val presenter: EmployeesPresenter
) : GroupComponentHolder<EmployeesAdapter>(parent.inflate(R.layout.item_component_group)) {
    /**
     * Nested rows send their clicks to the presenter through EmployeesAdapter, so nothing is
     * handled here.
     */
    override fun onComponentClick(item: ComponentData) {

    }

    init {
        // Added once in init. Adding it on every bind would stack decorations.
        list.addItemDecoration(StubLineDecorator(itemView.context))
    }

    override fun setItems(items: List<ComponentData>) {
        adapter.setItems(items)
    }

    override fun createAdapter(): EmployeesAdapter {
        return EmployeesAdapter(presenter)
    }

    override fun createLayoutManager(): LinearLayoutManager {
        // The default LinearLayoutManager orientation is vertical.
        return LinearLayoutManager(itemView.context)
    }
}
