/*
 * Binds a description block. For an EventDetailsAdapter Description item, it shows the title for
 * that item's type, about-event or timetable, and renders the text as markdown.
 */
package com.elberex.events.screens.details.adapters.holders

import android.view.View
import android.widget.TextView

import com.elberex.core.toMarkDown
import com.elberex.core.visible
import com.elberex.events.R_2
import com.elberex.events.screens.details.adapters.EventDetailsAdapter

class ItemDescriptionViewHolder(view: View) : ItemCommonViewHolder(view) {
    private val title: TextView = view.findViewById(R_2.id.title)
    private val description: TextView = view.findViewById(R_2.id.description)

    /**
     * Items of any other type are ignored, leaving the views as they were.
     */
    override fun onBind(item: Any) {
        (item as? EventDetailsAdapter.Item.Description)?.let {
            title.visible()
            title.text = when (it.type) {
                EventDetailsAdapter.Item.Description.Type.DESCRIPTION ->
                    itemView.context.getString(R_2.string.events_about_event_text)
                EventDetailsAdapter.Item.Description.Type.SCHEDULE ->
                    itemView.context.getString(R_2.string.events_timetable_text)
            }
            description.toMarkDown(it.text)
        }
    }

}
