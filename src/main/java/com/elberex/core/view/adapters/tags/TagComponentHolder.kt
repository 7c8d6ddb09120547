/*
 * Generic component holder for one tag, showing the title from a TitleComponent. A click gives
 * haptic feedback and reports the bound data to the listener with an action key: "tag_more_click"
 * when IsMoreComponent is present, otherwise "tag_click".
 */
package com.elberex.core.view.adapters.tags

import android.view.View
import android.widget.TextView
import com.elberex.core.R_2
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsMoreComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.services.haptics.HapticsService

class TagComponentHolder(
    view: View,
    listener: OnComponentClickListener
) : ComponentHolder(view) {

    private val title = view.findViewById<TextView>(R_2.id.tags_title)
    /**
     * The !! throws at construction if the application is null.
     */
    private val hapticsService =
        BaseApp.getApplication()!!.assembly.getInstance(HapticsService::class.java)

    /**
     * Null data or a missing TitleComponent sets the text to null, which leaves the view empty.
     */
    override fun refreshState(actualData: ComponentData?) {
        val component = actualData?.data?.get(TitleComponent::class.java) as? TitleComponent
        title.text = component?.title
    }

    init {
        itemView.setOnClickListener {
            hapticsService.trigger(it)
            // The check runs at click time against the latest bound data, so the key always
            // matches what is shown.
            if (actualData.contains(IsMoreComponent)) {
                listener.onComponentClick(actualData, "tag_more_click")
            } else {
                listener.onComponentClick(actualData, "tag_click")
            }
        }
    }
}
