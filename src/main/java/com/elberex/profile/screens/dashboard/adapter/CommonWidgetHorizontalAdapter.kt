package com.elberex.profile.screens.dashboard.adapter

import androidx.recyclerview.widget.RecyclerView

/**
 * The horizontal list inside a dashboard widget: it holds the widget's data [D] and shows its
 * items [T]; subclasses say how many items the data has and bind them.
 */
abstract class CommonWidgetHorizontalAdapter<D : Any, T : Any> : RecyclerView.Adapter<CommonWidgetHolder<T>>() {

    @get:JvmName("getItemsData")
    var items: D? = null
        private set

    fun getItems(): D? = items

    /** The number of rows: the data's size when it is a list (as a widget's rows are). */
    override fun getItemCount(): Int = (items as? Collection<*>)?.size ?: 0

    /** Replaces the widget's data; every row is redrawn. */
    fun setData(data: D) {
        items = data
        notifyDataSetChanged()
    }
}
