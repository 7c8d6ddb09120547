/*
 * Binds a clickable group header that shows a title and a reset label styled with the PASSED
 * status. A tap on the row reports the bound data alone, while a tap on the label reports it with
 * "group_clear" so the listener can tell the two actions apart. The label appears only while the
 * group state is CHECKED.
 */
package com.elberex.myteam.screens.employees_filter.adapter

import android.view.View
import android.widget.TextView
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.data.ComponentData
import com.elberex.core.data.FilterState
import com.elberex.core.data.StateComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.gone
import com.elberex.core.providers.CommonResourcesStringProvider
import com.elberex.core.string
import com.elberex.core.visible
import com.elberex.myteam.R

internal class FilterGroupHolder(
    view: View,
    listener: OnComponentClickListener
) : ComponentHolder(view) {

    private val title = view.findViewById<TextView>(R.id.title)
    private val description = view.findViewById<StatusTextView>(R.id.description)

    init {
        description.setStringProvider(CommonResourcesStringProvider(itemView.context))
        description.status = StatusMaterial.PASSED
        description.text = string(R.string.common_reset_button)
        // The lambda reads actualData when the tap happens, not when the holder is created, so the
        // listener gets whatever data is bound at that moment.
        itemView.setOnClickListener { listener.onComponentClick(actualData) }
        description.setOnClickListener { listener.onComponentClick(actualData, "group_clear") }
    }

    override fun refreshState(actualData: ComponentData) {
        title.text = (actualData.data[TitleComponent::class.java] as? TitleComponent)?.title
        // A recycled holder may still show the label, so visibility is set on every bind. Only
        // CHECKED shows it; UNCHECKED, any other state or no StateComponent hides it.
        when ((actualData.data[StateComponent::class.java] as? StateComponent)?.value) {
            FilterState.CHECKED -> description.visible()
            FilterState.UNCHECKED -> description.gone()
            else -> description.gone()
        }
    }

}
