/*
 * Wraps the card group layout around a list of result components that uses a
 * MyTeamResultListAdapter. Clicks from the holder and from the adapter go to one shared listener.
 * Scrolling of the inner list is reported through a HorizontalScrollListener wrapping the given
 * callback.
 */
package com.elberex.myteam.screens.employees.adapters

import android.view.ViewGroup
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.GroupComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.inflate
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.myteam.MyTeamResources

internal class MyTeamResultListComponentHolder(
    view: ViewGroup,
    private val listener: OnComponentClickListener,
    scrollListener: HorizontalScrollListener.ScrollEventListener
) : GroupComponentHolder<MyTeamResultListAdapter>(
    view.inflate(
        MyTeamResources.layout.item_card_group
    )
) {

    /**
     * This is the same listener the adapter receives, so clicks handled here and inside the
     * adapter reach one handler.
     */
    override fun onComponentClick(item: ComponentData) {
        listener.onComponentClick(item)
    }

    override fun createAdapter(): MyTeamResultListAdapter {
        return MyTeamResultListAdapter(listener)
    }

    override fun setItems(items: List<ComponentData>) {
        // The holder keeps no copy of the items; the adapter from createAdapter holds them.
        adapter.setItems(items)
    }

    init {
        // In Kotlin this runs after the GroupComponentHolder constructor, and one scroll listener
        // is attached for each holder instance.
        list.addOnScrollListener(HorizontalScrollListener(scrollListener))
    }
}
