package com.elberex.profile.screens.dashboard.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.R_2
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.results_widget.WidgetData

/**
 * A dashboard widget made of a title and a horizontal list: subclasses give the list's adapter,
 * what a tap on the title does and how the widget's data [D] reaches the adapter.
 */
abstract class WidgetGroupHolder<D : Any, T : Any>(
    view: View,
    protected val clickListener: DashboardAdapter.WidgetClickListener,
    scrollListener: HorizontalScrollListener.ScrollEventListener? = null
) : CommonWidgetHolder<WidgetData>(view) {

    protected val titleTv: TextView = view.findViewById(R_2.id.title)
    private val itemsList: RecyclerView = view.findViewById(R_2.id.list)

    /** Made on first use (after the subclass is set up) and put on the list then. */
    protected val adapter: CommonWidgetHorizontalAdapter<D, T> by lazy {
        createAdapter().also { itemsList.adapter = it }
    }

    init {
        titleTv.setOnClickListener { onWidgetClick() }
        itemsList.isNestedScrollingEnabled = false
        itemsList.layoutManager = LinearLayoutManager(view.context, RecyclerView.HORIZONTAL, false)
        scrollListener?.let { itemsList.addOnScrollListener(HorizontalScrollListener(it)) }
    }

    /** Binds the widget's data and shows its [title]. */
    open fun onBind(actualData: WidgetData, title: String) {
        onBind(actualData)
        titleTv.text = title
    }

    abstract fun onWidgetClick()

    abstract fun setItems(items: D)

    abstract fun createAdapter(): CommonWidgetHorizontalAdapter<D, T>
}
