/*
 * Base for expandable group headers that shows the TitleComponent text. Once registerClickListener
 * is attached to a view, it reports clicks with the current expansion state and adapter position.
 */
package com.elberex.core.data.components

import android.view.View
import android.widget.TextView
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TitleComponent

abstract class HeaderHolder(itemView: View, val listener: ExpandClickListener) :
    ComponentExpandableHolder(itemView) {

    protected val title: TextView by lazy { itemView.findViewById(R_2.id.title) }

    open fun registerClickListener(view: View) {
        view.setOnClickListener {
            listener.onExpandClick(isExpanded(), absoluteAdapterPosition)
        }
    }

    /**
     * Without a TitleComponent, the previous title text stays.
     */
    override fun refreshStateComponent(actualData: ComponentData) {
        (actualData.data[TitleComponent::class.java] as? TitleComponent)?.also {
            title.text = it.title
        }
    }
}
