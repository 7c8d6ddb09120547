/*
 * Adapter that builds SelectItemViewHolder rows from item_form_value_clickable. It appends pages
 * with range notifications and calls the down-scroll listener when the last row is bound.
 */
package com.elberex.core.screens.select_screen

import android.view.ViewGroup

import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.services.OnDownScrollListener
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

class SelectListAdapter(
    private val downScrollListener: OnDownScrollListener,
    private val listener: OnComponentClickListener
) : ComponentAdapter() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: Presenter<*, *, *, *>
    ): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> {
        return SelectItemViewHolder(
            inflateView(
                parent,
                R_2.layout.item_form_value_clickable
            ), listener
        )
    }

    override fun addItems(items: List<ComponentData>) {
        // The old size is read before appending and used as the insert start; with 20 items and 10
        // new ones it notifies insertion at 20 with count 10.
        val size = getItems().size
        getItems().addAll(items)
        notifyItemRangeInserted(size, items.size)
    }

    override fun onBindViewHolder(
        holder: ScreenViewHolder<ComponentData, Presenter<*, *, *, *>>, position: Int
    ) {
        super.onBindViewHolder(holder, position)

        // Fires on every bind of the last position, so rebinding that row can ask for another page
        // again.
        if (position == itemCount - 1) {
            downScrollListener.onScrollIsDown()
        }
    }
}
