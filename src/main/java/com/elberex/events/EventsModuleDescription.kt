/*
 * Supplies the events module's default title from a string resource and its icon as a drawable
 * resource id.
 */
package com.elberex.events

import android.content.Context
import com.elberex.core.module.ElberexModuleDescription

class EventsModuleDescription(id: Int) : ElberexModuleDescription(id) {
    override fun getDefaultTitle(context: Context): String = context.getString(R.string.events_section_title)
    override fun getDrawable(): Int = R.drawable.ic_drawer_events
}
