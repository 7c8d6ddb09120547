/*
 * Turns a WidgetList of ComponentData into month-focus rows. getItemViewType reads each item's
 * TypeStringComponent and maps its string to one of MonthFocusItemHolder's type constants, and
 * onCreateViewHolder builds a holder for that type. onBindViewHolder binds the data through the
 * base class, then passes a one-based position and the total count to the holder. Replacing items
 * redraws the whole list.
 */
package com.elberex.myteam.screens.employee_details.progress.month_focus.adapter

import android.view.View
import android.view.ViewGroup
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.view.results_widget.WidgetList
import com.elberex.myteam.screens.employee_details.profile.BaseProfileMainPresenter
import com.elberex.screens.android.screen.list.ListAdapter

class MonthFocusAdapter(
    presenter: BaseProfileMainPresenter<*, *, *, *, *>
) : ListAdapter<BaseProfileMainPresenter<*, *, *, *, *>, ComponentData, MonthFocusItemHolder>(
    presenter
) {
    /**
     * Starts as an empty WidgetList, and each reassignment redraws all rows through
     * notifyDataSetChanged.
     */
    var items = WidgetList<ComponentData>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItem(position: Int): ComponentData {
        return items[position]
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: BaseProfileMainPresenter<*, *, *, *, *>
    ): MonthFocusItemHolder {

        // All five known types inflate the same wide layout and differ only in the type stored on
        // the holder; any other value gets a bare View and type -1.
        return when (type) {
            MonthFocusItemHolder.interview ->
                MonthFocusItemHolder(
                    type,
                    inflateView(parent, R_2.layout.material_wide_holder_ds),
                    presenter
                )
            MonthFocusItemHolder.discover ->
                MonthFocusItemHolder(
                    type,
                    inflateView(parent, R_2.layout.material_wide_holder_ds),
                    presenter
                )
            MonthFocusItemHolder.test ->
                MonthFocusItemHolder(
                    type,
                    inflateView(parent, R_2.layout.material_wide_holder_ds),
                    presenter
                )
            MonthFocusItemHolder.info ->
                MonthFocusItemHolder(
                    type,
                    inflateView(parent, R_2.layout.material_wide_holder_ds),
                    presenter
                )
            MonthFocusItemHolder.learningProgram ->
                MonthFocusItemHolder(
                    type,
                    inflateView(parent, R_2.layout.material_wide_holder_ds),
                    presenter
                )
            // unknown types get an empty placeholder view
            else -> MonthFocusItemHolder(
                -1,
                View(parent.context),
                presenter
            )
        }
    }

    override fun onBindViewHolder(holder: MonthFocusItemHolder, position: Int) {
        // The base class binds the data first, and the position call follows it.
        super.onBindViewHolder(holder, position)
        // The position is zero-based, so the first row is reported as 1; for example, the third of
        // five items gives initPosition(3, 5).
        holder.initPosition(position + 1, items.size)
    }

    override fun getItemViewType(position: Int): Int {
        // When the entry is missing or is not a TypeStringComponent, type is null and the base
        // class's view type is used.
        val type = (items[position].data[TypeStringComponent::class.java] as? TypeStringComponent)?.type

        return if (type != null) {
            // Matching is exact and case-sensitive; for example, "learning_program" maps to 5,
            // while "Test" falls to the base class's type.
            when (type) {
                "interview" -> MonthFocusItemHolder.interview
                "discover" -> MonthFocusItemHolder.discover
                "test" -> MonthFocusItemHolder.test
                "info" -> MonthFocusItemHolder.info
                "learning_program" -> MonthFocusItemHolder.learningProgram
                else -> super.getItemViewType(position)
            }
        } else {
            super.getItemViewType(position)
        }
    }
}
