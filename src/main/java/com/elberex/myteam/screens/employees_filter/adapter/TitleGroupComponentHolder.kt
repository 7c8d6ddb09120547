/*
 * Binds a row that shows only a title, using the title view from the core module's resources, and
 * hides that view when the data has no TitleComponent.
 */
package com.elberex.myteam.screens.employees_filter.adapter

import android.view.View
import android.widget.TextView
import com.elberex.core.R
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentHolder

internal class TitleGroupComponentHolder(view: View) : ComponentHolder(view) {
    private val title = view.findViewById<TextView>(R.id.title)

    /**
     * Visibility is set on both paths because a reused holder may still hold the state of its
     * previous row.
     */
    override fun refreshState(actualData: ComponentData) {
        (actualData.data[TitleComponent::class.java] as? TitleComponent)?.let { item ->
            title.visibility = View.VISIBLE
            title.text = item.title
        } ?: run { title.visibility = View.GONE }
    }
}
