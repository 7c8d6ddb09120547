/*
 * Adapter for the month-focus row. getItemViewType maps the type string in each item's
 * TypeStringComponent to a code from MonthFocusItemHolder's companion, and onCreateViewHolder
 * turns that code into a holder. Each of the five known codes inflates the same wide material
 * layout, and any other code gets a holder built around a bare View. Binding hands the item at the
 * position to the holder's onBind.
 */
package com.elberex.profile.screens.dashboard.adapter.month_focus

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.view.results_widget.WidgetListComponentData
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHorizontalAdapter
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

class MonthFocusAdapter(val clickListener: DashboardAdapter.WidgetClickListener) : CommonWidgetHorizontalAdapter<WidgetListComponentData, ComponentData>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonWidgetHolder<ComponentData> {
        // The view type picks only the view. Every branch builds the same holder class with the
        // shared listener.
        return when (viewType) {
            MonthFocusItemHolder.interview -> {
                MonthFocusItemHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R_2.layout.material_wide_holder_ds, parent, false),
                    clickListener
                )
            }
            MonthFocusItemHolder.discover -> {
                MonthFocusItemHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R_2.layout.material_wide_holder_ds, parent, false),
                    clickListener
                )
            }
            MonthFocusItemHolder.test -> {
                MonthFocusItemHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R_2.layout.material_wide_holder_ds, parent, false),
                    clickListener
                )
            }
            MonthFocusItemHolder.info -> {
                MonthFocusItemHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R_2.layout.material_wide_holder_ds, parent, false),
                    clickListener
                )
            }
            MonthFocusItemHolder.learningProgram -> {
                MonthFocusItemHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R_2.layout.material_wide_holder_ds, parent, false),
                    clickListener
                )
            }
            else -> {
                // Reached for any code outside the five companion constants.
                MonthFocusItemHolder(
                    View(parent.context), clickListener
                )
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // A missing item, a missing TypeStringComponent, or a null or unknown type all fall
        // through to the base class. Example: the type "test" returns 2, while "quiz" defers to
        // super.
        items?.get(position)?.let {
            val typeStringComponent = it.data[TypeStringComponent::class.java] as? TypeStringComponent
            val itemType = typeStringComponent?.type
            when (itemType) {
                "interview" -> return MonthFocusItemHolder.interview
                "discover" -> return MonthFocusItemHolder.discover
                "test" -> return MonthFocusItemHolder.test
                "info" -> return MonthFocusItemHolder.info
                "learning_program" -> return MonthFocusItemHolder.learningProgram
                else -> {}
            }
        }
        return super.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: CommonWidgetHolder<ComponentData>, position: Int) {
        // Nothing is bound when items is null or yields null for this position.
        items?.get(position)?.let { item ->
            holder.onBind(item)
        }
    }
}
