package com.elberex.core.data.components

import android.view.View

/**
 * A group header showing the group's title; a tap on it toggles the group.
 */
class DefaultHeaderHolder(itemView: View, listener: ExpandClickListener) : HeaderHolder(itemView, listener) {

    init {
        registerClickListener(itemView)
    }
}
