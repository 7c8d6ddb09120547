/*
 * Renders a search group header: a title taken from the item's TitleComponent, and an expand
 * button whose label switches between the expand text and the hide text. A press on the button
 * first reports the current state and position to the adapter's expand listener. It then flips the
 * IsExpandedComponent marker on the bound data. Last, it forwards the item with the show-all
 * action to the component click listener.
 */
package com.elberex.learningprograms.screens.search

import android.view.View
import android.widget.TextView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsExpandedComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentExpandableHolder
import com.elberex.core.data.components.ExpandClickListener
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.learning_programs.R_2

class SearchGroupHolder(
    view: View,
    componentClickListener: OnComponentClickListener,
    expandClickListenerListener: ExpandClickListener
) : ComponentExpandableHolder(view) {

    /**
     * Both views are looked up on first use; for expand, that first use is the click wiring in
     * init.
     */
    private val title  : TextView by lazy { view.findViewById(R_2.id.group_title)  }
    private val expand : TextView by lazy { view.findViewById(R_2.id.expand)  }

    init {
        expand.setOnClickListener {
            // The listener gets the state from before the toggle; for example, a collapsed group
            // that is about to open reports false.
            expandClickListenerListener.onExpandClick(isExpanded, bindingAdapterPosition)
            // The marker is flipped only after onExpandClick returns, so any data read inside that
            // callback still carries the old marker.
            if(!isExpanded) {
                (actualData as ComponentData).plusAssign(IsExpandedComponent)
            } else {
                (actualData as ComponentData).minusAssign(IsExpandedComponent)
            }
            componentClickListener.onComponentClick(actualData as ComponentData, SearchAdapter.ACTION_SHOW_ALL_CLICK)
        }
    }

    override fun refreshStateComponent(actualData: ComponentData) {
        // If the TitleComponent is missing or has a different type, the title is set to null.
        title.text = (actualData.data[TitleComponent::class.java] as? TitleComponent)?.title
        if (canExpand()) {
            expand.visibility = View.VISIBLE
            if (isExpanded) {
                expand.text = itemView.context.getString(R_2.string.common_hide_full_description_text)
            } else {
                expand.text = itemView.context.getString(R_2.string.common_expand_button)
            }
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            expand.visibility = View.INVISIBLE
        }
    }
}
