package com.elberex.profile.screens.dashboard.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A holder of the dashboard's lists (widgets and the items inside them): keeps the data it was
 * last bound to, so its click handlers read the row it shows now.
 */
open class CommonWidgetHolder<T : Any>(view: View) : RecyclerView.ViewHolder(view) {

    lateinit var actualData: T
        private set

    open fun onBind(actualData: T) {
        this.actualData = actualData
    }
}
