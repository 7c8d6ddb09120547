/*
 * Displays a radio, checkbox or switch filter option and reports taps on its text to the click
 * listener.
 */
package com.elberex.core.screens.filter

import android.view.View
import android.widget.Checkable
import android.widget.TextView
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsEnabledComponent
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener

class FilterOptionHolder(view: View, val clickListener: OnComponentClickListener) : ComponentHolder(view) {

    private val title = itemView.findViewById<TextView>(R_2.id.item)

    init {
        // actualData is read at tap time, so the listener receives the item the holder was last
        // bound to.
        title.setOnClickListener { clickListener.onComponentClick(actualData) }
    }

    override fun refreshState(actualData: ComponentData) {
        title.text = (actualData.data[TitleComponent::class.java] as? TitleComponent)?.title
        title.isEnabled = actualData.contains(IsEnabledComponent)
        // Checked only when itemView is enabled and the item carries IsSelectedComponent, and a
        // title view that is not Checkable just shows text.
        if (title is Checkable) (title as Checkable).isChecked = itemView.isEnabled && actualData.contains(IsSelectedComponent)
    }
}
