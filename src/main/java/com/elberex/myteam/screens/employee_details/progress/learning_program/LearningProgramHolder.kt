/*
 * Shows the learning-program group inside a widget group holder. createAdapter supplies the
 * LearningProgramAdapter, and setItems hands each incoming WidgetListComponentData to that
 * adapter, which redraws all rows; the scroll listener is passed on to the base class.
 */
package com.elberex.myteam.screens.employee_details.progress.learning_program

import android.view.View
import android.widget.TextView
import com.elberex.core.R_2
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.results_widget.WidgetListComponentData
import com.elberex.myteam.screens.employee_details.profile.BaseProfileMainPresenter
import com.elberex.myteam.screens.employee_details.progress.WidgetGroupHolder

class LearningProgramHolder(
    view: View,
    presenter: BaseProfileMainPresenter<*, *, *, *, *>,
    scrollListener: HorizontalScrollListener.ScrollEventListener
) : WidgetGroupHolder<LearningProgramAdapter, WidgetListComponentData>(
    view,
    presenter,
    scrollListener
) {
    private val title by lazy {
        itemView.findViewById<TextView>(R_2.id.title)
    }

    init {
        // The lazy lookup runs here during construction, so the inflated view must already contain
        // R_2.id.title.
        title.setCompoundDrawables(null, null, null, null)
    }

    /**
     * Left empty, so a tap on the group itself does nothing; item taps are handled in
     * LearningProgramItemHolder.
     */
    override fun onWidgetClick() {
    }

    override fun setItems(items: WidgetListComponentData) {
        // Assigning through the data setter triggers a full redraw.
        adapter.data = items
    }

    override fun createAdapter(): LearningProgramAdapter {
        return LearningProgramAdapter(
            presenter as BaseProfileMainPresenter<*, *, *, *, *>
        )
    }
}
