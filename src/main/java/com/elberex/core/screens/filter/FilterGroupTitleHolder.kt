/*
 * Shows the title of a group header or hint row, taken from the item's TitleComponent, and
 * collapses the text view when the title is missing or empty.
 */
package com.elberex.core.screens.filter

import android.view.View
import android.widget.TextView
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentHolder

class FilterGroupTitleHolder(view: View) : ComponentHolder(view) {

    private val title = itemView.findViewById<TextView>(R_2.id.title)

    override fun refreshState(actualData: ComponentData) {
        title.text = (actualData.data[TitleComponent::class.java] as? TitleComponent)?.title
        title.visibility = if (title.text.isEmpty()) View.GONE else View.VISIBLE
    }
}
