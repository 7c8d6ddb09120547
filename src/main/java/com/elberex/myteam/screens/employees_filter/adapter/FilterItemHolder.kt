/*
 * Binds a checkbox row that holds a title, an optional path line, a three-state checkbox and an
 * optional arrow area for rows with children. Taps on the checkbox and on the main container both
 * report CONTAINER_MAIN, while the arrow area reports CONTAINER_ARROW, and the listener acts on
 * that argument. Each bind turns the StateComponent into the checkbox's integer state and sets the
 * visibility of the arrow and path from optional components.
 */
package com.elberex.myteam.screens.employees_filter.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.elberex.commonresources.views.CheckBoxThreeStates
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.FilterState
import com.elberex.core.data.HasChildrenComponent
import com.elberex.core.data.StateComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.gone
import com.elberex.core.visible
import com.elberex.myteam.R

internal class FilterItemHolder(
    view: View,
    listener: OnComponentClickListener
) : ComponentHolder(view) {

    private val title = view.findViewById<TextView>(R.id.title)
    private val path = view.findViewById<TextView>(R.id.path)
    private val check = view.findViewById<CheckBoxThreeStates>(R.id.check)
    private val arrow = view.findViewById<ImageView>(R.id.arrow)
    private val containerMain = view.findViewById<LinearLayout>(R.id.container_main)
    private val containerArrow = view.findViewById<LinearLayout>(R.id.container_arrow)

    init {
        check.setOnClickListener {
            // The checkbox sends the same argument as the main container, so the listener handles
            // both taps as the same action.
            listener.onComponentClick(actualData, containerMainArg)
        }
        containerMain.setOnClickListener {
            listener.onComponentClick(actualData, containerMainArg)
        }

        containerArrow.setOnClickListener {
            listener.onComponentClick(actualData, containerArrowArg)
        }
    }

    override fun refreshState(actualData: ComponentData) {
        title.text = (actualData.data[TitleComponent::class.java] as? TitleComponent)?.title
        // CHECKED maps to 1, UNCHECKED to 0 and INDETERMINATE to -1. A missing StateComponent also
        // maps to 0, which shows it as unchecked.
        when ((actualData.data[StateComponent::class.java] as? StateComponent)?.value) {
            FilterState.CHECKED -> check.state = 1
            FilterState.UNCHECKED -> check.state = 0
            FilterState.INDETERMINATE -> check.state = -1
            else -> check.state = 0
        }
        // Only the presence of a HasChildrenComponent is checked, not its contents.
        if (actualData.data[HasChildrenComponent::class.java] is HasChildrenComponent)
            containerArrow.visible()
        else
            containerArrow.gone()
        (actualData.data[DescriptionComponent::class.java] as? DescriptionComponent)?.description?.let {
            // The path is shown only for a non-null description and hidden otherwise. Both
            // branches are needed because recycled rows keep their last visibility.
            path.visible()
            path.text = it
        } ?: path.gone()
    }

    companion object {
        /**
         * These strings are the click arguments the listener compares against, so changing them
         * changes how taps are routed.
         */
        const val containerMainArg = "CONTAINER_MAIN"
        const val containerArrowArg = "CONTAINER_ARROW"
    }

}
