/*
 * Row holder for a select list: it shows an item's title, shows a check mark only when the item is
 * selected, and reports taps to the listener.
 */
package com.elberex.core.screens.select_screen

import android.view.View
import android.widget.TextView

import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener

class SelectItemViewHolder(view: View, listener: OnComponentClickListener) : ComponentHolder(view) {

    private val title: TextView = view.findViewById(R_2.id.title)
    private val check: View = view.findViewById(R_2.id.check)

    init {
        // The listener is set once and reads actualData at tap time, so it reports whichever item
        // is bound then.
        itemView.setOnClickListener { listener.onComponentClick(actualData) }
    }

    override fun refreshState(actualData: ComponentData) {
        // Selection comes only from whether IsSelectedComponent is present.
        itemView.isSelected = actualData.contains(IsSelectedComponent)
        title.text = (actualData.data[TitleComponent::class.java] as? TitleComponent)?.title

        check.visibility = if (itemView.isSelected) View.VISIBLE else View.GONE
    }

}
