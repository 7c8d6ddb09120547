/*
 * Binds a collapsible header row. It shows the count of new items only while the group is
 * collapsed and switches the button text between expand and roll up. Expand clicks are wired only
 * when the base HeaderHolder reports that the group can expand.
 */
package com.elberex.info.screens.materials.holders

import android.view.View
import android.widget.TextView
import com.elberex.commonresources.views.CounterBadge
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsNewCountComponent
import com.elberex.core.data.components.ExpandClickListener
import com.elberex.core.data.components.HeaderHolder
import com.elberex.info.R_2

class SubCategoryComponentHolder(
    itemView: View,
    listener: ExpandClickListener
) : HeaderHolder(itemView, listener) {

    /**
     * The views are found on first use rather than at construction.
     */
    private val countIsNew: CounterBadge by lazy {
        itemView.findViewById(R_2.id.counter_badge)
    }

    private val expand: TextView by lazy {
        itemView.findViewById(R_2.id.text)
    }

    override fun refreshStateComponent(actualData: ComponentData) {
        super.refreshStateComponent(actualData)

        if (isExpanded()) {
            expand.setText(R_2.string.common_roll_up_button)
            // An expanded group hides its new count by setting it to 0. A collapsed group shows
            // IsNewCountComponent's count, or 0 when there is none.
            countIsNew.setCount(0)
        } else {
            val countIsNew = (actualData.data[IsNewCountComponent::class.java] as? IsNewCountComponent)?.count ?: 0
            this.countIsNew.setCount(countIsNew)
            expand.setText(R_2.string.common_expand_button)
        }

        if (canExpand()) {
            expand.visibility = View.VISIBLE
            registerClickListener(expand)
        } else {
            expand.visibility = View.GONE
            title.setOnClickListener(null)
        }

    }
}
