/*
 * Shows employee components as a vertical list inside the component group layout, using an
 * EmployeesAdapter built with the presenter. Items pass straight to that adapter, and a
 * StubLineDecorator is added to the inner list once, at construction.
 */
package com.elberex.myteam.screens.employees.adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.GroupComponentHolder
import com.elberex.core.inflate
import com.elberex.core.view.decorators.StubLineDecorator
import com.elberex.myteam.MyTeamResources
import com.elberex.myteam.screens.employees.EmployeesPresenter

internal class MyTeamUserListComponentHolder(
    parent: ViewGroup,
    val presenter: EmployeesPresenter
) : GroupComponentHolder<EmployeesAdapter>(
    parent.inflate(MyTeamResources.layout.item_component_group)
) {

    override fun createLayoutManager(): LinearLayoutManager {
        // With only a context, LinearLayoutManager lays items out vertically.
        return LinearLayoutManager(itemView.context)
    }

    override fun createAdapter(): EmployeesAdapter {
        return EmployeesAdapter(presenter)
    }

    /**
     * This does nothing, so employee clicks can reach the presenter only through the adapter,
     * which receives it.
     */
    override fun onComponentClick(item: ComponentData) = Unit

    override fun setItems(items: List<ComponentData>) {
        adapter.setItems(items)
    }

    init {
        list.addItemDecoration(StubLineDecorator(itemView.context))
    }
}
