/*
 * Fills a title and an optional subtitle from a component data map keyed by component class.
 */
package com.elberex.core.view.adapters.component_holders

import android.view.View
import android.widget.TextView
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentHolder

class TitleHolder(view: View) : ComponentHolder(view) {
    private val titleView: TextView by lazy { view.findViewById(R_2.id.title) }
    private val subtitleView: TextView by lazy { view.findViewById(R_2.id.subtitle) }

    override fun refreshState(actualData: ComponentData) {
        (actualData.data[TitleComponent::class.java] as? TitleComponent)?.let {
            // A null title leaves the current title text unchanged.
            it.title?.let {
                titleView.text = it
            }
        }
        val description = (actualData.data[DescriptionComponent::class.java] as? DescriptionComponent)?.description
        // Both null and an empty description hide the subtitle with GONE, so it takes no layout
        // space.
        if (!description.isNullOrEmpty()) {
            subtitleView.visibility = View.VISIBLE
            subtitleView.text = description
        } else {
            subtitleView.visibility = View.GONE
        }
    }

}
