package com.elberex.core.data.components

import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.screens.empty.emptyPresenter
import com.elberex.screens.android.screen.list.ListAdapter
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

/**
 * A list adapter of [ComponentData] rows.
 */
abstract class ComponentAdapter(
    presenter: Presenter<*, *, *, *>? = null
) : ListAdapter<Presenter<*, *, *, *>, ComponentData, ScreenViewHolder<ComponentData, Presenter<*, *, *, *>>>(presenter) {

    /** Rows of an adapter with no screen presenter (a tag row on a screen of its own) get the empty one. */
    override fun rowsPresenter(): Presenter<*, *, *, *> = emptyPresenter

    /** Redraws the row that shows this item; an item not in the list is skipped. */
    open fun notifyItemChanged(item: ComponentData) {
        val index = items.indexOf(item)
        if (index != -1) notifyItemChanged(index)
    }

    /**
     * Marks one row with IsSelectedComponent (null clears the mark) and redraws the rows whose
     * mark changed.
     */
    fun setSelected(item: ComponentData?) {
        items.forEachIndexed { index, data ->
            if (data !== item && IsSelectedComponent in data) {
                data.minusAssign<IsSelectedComponent>()
                notifyItemChanged(index)
            }
        }
        item?.let {
            if (IsSelectedComponent !in it) it += IsSelectedComponent
            notifyItemChanged(it)
        }
    }
}
