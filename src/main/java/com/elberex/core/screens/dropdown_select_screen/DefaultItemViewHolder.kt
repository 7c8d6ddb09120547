/*
 * Draws one plain dropdown row. The click listener is attached once in init, and refreshState
 * redraws the title and check mark each time new data is bound.
 */
package com.elberex.core.screens.dropdown_select_screen

import android.view.View
import android.widget.TextView
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener

class DefaultItemViewHolder(view: View, listener: OnComponentClickListener) :
    ComponentHolder(view) {
    private val title: TextView = view.findViewById(R_2.id.title)
    private val check: View = view.findViewById(R_2.id.check)

    init {
        itemView.setOnClickListener {
            // actualData is read when the click happens, so a recycled holder reports the row it
            // currently shows.
            listener.onComponentClick(actualData)
        }
    }

    override fun refreshState(actualData: ComponentData) {
        itemView.isSelected = actualData.contains(IsSelectedComponent)
        // If there is no TitleComponent, the title is set to null and the row shows no text.
        title.text = (actualData.data[TitleComponent::class.java] as? TitleComponent)?.title

        // The check mark follows the selected state set just above.
        check.visibility = if (itemView.isSelected) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }
}
