/*
 * Top-level adapter for the employees screen. For each item it maps the IdComponent id to one of
 * six view types, then builds the holder for that type. Every holder gets this adapter's
 * presenter. Only the reports holder also gets the horizontal scroll listener.
 */
package com.elberex.myteam.screens.employees.adapters

import android.view.ViewGroup
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.myteam.R
import com.elberex.myteam.data.Reports
import com.elberex.myteam.screens.employees.EmployeesPresenter
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

class MyTeamGroupListComponentAdapter(
    private val presenter: EmployeesPresenter,
    val scrollListener: HorizontalScrollListener.ScrollEventListener
) : ComponentAdapter() {

    /**
     * The framework-supplied presenter is ignored. The unchecked cast at the end lets every holder
     * type be returned as the generic ScreenViewHolder.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
        presenter: Presenter<*, *, *, *>?
    ): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> {
        return when(viewType) {
            managerWidget -> {
                MyTeamManagerComponentHolder(
                    inflateView(parent, R.layout.item_manager_header),
                    this.presenter
                )
            }
            reportsWidget -> {
                // This holder needs the presenter as an OnComponentClickListener, so the cast
                // throws if EmployeesPresenter does not implement it.
                MyTeamResultListComponentHolder(parent, this.presenter as OnComponentClickListener, scrollListener)
            }
            managersGroup -> {
                MyTeamManagersListComponentHolder(parent, this.presenter)
            }
            employeesGroup -> {
                MyTeamUserListComponentHolder(parent, this.presenter)
            }
            tasksWidget -> MyTeamEmployeesTasksHolder(parent, this.presenter)
            teamWidget -> MyTeamSelectTeamHolder(parent, this.presenter)
            else -> {
                // A view type outside the companion constants falls back to the same holder as
                // employeesGroup.
                MyTeamUserListComponentHolder(parent, this.presenter)
            }
        } as ScreenViewHolder<ComponentData, Presenter<*, *, *, *>>
    }

    override fun getItemViewType(position: Int): Int {
        // Maps the component id of the item to its view type
        return when((getItem(position).data.get(IdComponent::class.java) as? IdComponent)?.id) {
            Reports.TypeManagerWidgetId -> managerWidget
            Reports.TypeReportsGroup -> reportsWidget
            Reports.TypeManagersGroup -> managersGroup
            Reports.TypeTasksWidgetId -> tasksWidget
            Reports.TypeSelectTeamWidgetId -> teamWidget
            else -> employeesGroup
        }
    }

    /**
     * These values double as RecyclerView view types, so they must stay distinct. getItemViewType
     * and onCreateViewHolder must agree on them.
     */
    companion object {
        const val managerWidget = 0
        const val reportsWidget = 1
        const val managersGroup = 2
        const val employeesGroup = 3
        const val tasksWidget = 4
        const val teamWidget = 5
    }
}
