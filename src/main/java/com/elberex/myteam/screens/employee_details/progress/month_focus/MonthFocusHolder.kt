/*
 * Holds the month-focus section: it builds a MonthFocusAdapter from the shared presenter and
 * replaces the adapter's items whenever setItems receives a new WidgetListComponentData, which
 * redraws every row. Unlike LearningProgramHolder, it passes no scroll listener to the base class.
 */
package com.elberex.myteam.screens.employee_details.progress.month_focus

import android.view.View
import android.widget.TextView
import com.elberex.core.R_2
import com.elberex.core.view.results_widget.WidgetListComponentData
import com.elberex.myteam.screens.employee_details.profile.BaseProfileMainPresenter
import com.elberex.myteam.screens.employee_details.progress.WidgetGroupHolder
import com.elberex.myteam.screens.employee_details.progress.month_focus.adapter.MonthFocusAdapter

class MonthFocusHolder(
    view: View,
    presenter: BaseProfileMainPresenter<*, *, *, *, *>
) : WidgetGroupHolder<MonthFocusAdapter, WidgetListComponentData>(
    view = view,
    presenter = presenter,
) {
    private val title by lazy {
        itemView.findViewById<TextView>(R_2.id.title)
    }

    init {
        // Clears the title's left, top, right and bottom drawables, which needs R_2.id.title to
        // exist when the holder is built.
        title.setCompoundDrawables(
            null,
            null,
            null,
            null
        )
    }

    override fun onWidgetClick() { }

    override fun setItems(items: WidgetListComponentData) {
        // Goes through the items setter, which calls notifyDataSetChanged.
        adapter.items = items
    }

    override fun createAdapter(): MonthFocusAdapter {
        return MonthFocusAdapter(presenter as BaseProfileMainPresenter<*, *, *, *, *>)
    }
}
