/*
 * Draws a checkbox or radio row. The CompoundButton shows the title and is checked when the data
 * holds IsSelectedComponent, and a click anywhere on the row goes to the listener.
 */
package com.elberex.core.screens.dropdown_select_screen

import android.view.View
import android.widget.CompoundButton
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener

class ItemViewHolder(view: View, listener: OnComponentClickListener) :
    ComponentHolder(view) {
    private val item: CompoundButton = view.findViewById(R_2.id.item)

    init {
        itemView.setOnClickListener {
            // Uses the holder's current actualData at click time, so recycled rows report the item
            // they now show.
            listener.onComponentClick(actualData)
        }
    }

    override fun refreshState(actualData: ComponentData) {
        // Checked state is driven only by the data, so the visible tick changes when the
        // listener's handling leads to a rebind.
        item.isChecked = actualData.contains(IsSelectedComponent)
        item.text = (actualData.data[TitleComponent::class.java] as? TitleComponent)?.title
    }
}
