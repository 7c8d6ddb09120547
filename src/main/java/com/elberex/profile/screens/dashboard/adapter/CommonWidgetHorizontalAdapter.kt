package com.elberex.profile.screens.dashboard.adapter

import androidx.recyclerview.widget.RecyclerView

/**
 * The horizontal list inside a dashboard widget: it holds the widget's data [D] and shows its
 * items [T]; subclasses say how many items the data has and bind them.
 */
abstract class CommonWidgetHorizontalAdapter<D : Any, T : Any> : RecyclerView.Adapter<CommonWidgetHolder<T>>() {

    private var items: D? = null

    fun getItems(): D? = items

    /** Replaces the widget's data; every row is redrawn. */
    fun setData(data: D) {
        items = data
        notifyDataSetChanged()
    }
}
