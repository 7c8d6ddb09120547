package com.elberex.core.screens.blocking_message.adapter

import com.elberex.core.data.ComponentData

/**
 * Told when a link inside a blocking message is tapped; [isLast] says whether it was the last
 * message of the list.
 */
fun interface OnDeeplinkClickListener {
    fun onDeeplinkClick(data: ComponentData, isLast: Boolean)
}
