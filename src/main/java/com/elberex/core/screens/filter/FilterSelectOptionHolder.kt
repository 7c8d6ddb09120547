/*
 * Binds one select-type filter option row: it shows the title, dims the row to 60% opacity when
 * IsEnabledComponent is missing, and shows a clear button only for a selected row. Tapping the
 * title sends a plain click, and tapping the clear button sends ClickClear, both to the same
 * listener.
 */
package com.elberex.core.screens.filter

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsEnabledComponent
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener

class FilterSelectOptionHolder(
    view: View,
    val clickListener: OnComponentClickListener
) : ComponentHolder(view = view) {

    private val title: TextView = itemView.findViewById(R_2.id.item)
    private val clear: View = itemView.findViewById(R_2.id.clear)

    override fun refreshState(
        actualData: ComponentData
    ) {
        title.text = (actualData.data[TitleComponent::class.java] as? TitleComponent)?.title
        title.isEnabled = actualData.contains(IsEnabledComponent)
        title.alpha = if (title.isEnabled) 1f else 0.6f
        // The clear button also needs the item view itself to be enabled; its enabled state and
        // opacity then follow the title.
        val isClearVisible = itemView.isEnabled && actualData.contains(IsSelectedComponent)
        clear.isVisible = isClearVisible
        clear.isEnabled = title.isEnabled
        clear.alpha = title.alpha
    }

    init {
        title.setOnClickListener {
            clickListener.onComponentClick(actualData)
        }
        clear.setOnClickListener {
            clickListener.onComponentClick(actualData, FilterPresenter.ClickClear)
        }
    }
}
