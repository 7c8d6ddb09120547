package com.elberex.core.data.components

import android.view.View
import android.view.ViewGroup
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

    /** The row layout inflated into this parent (not attached); its rows name the layout [layout]. */
    override fun inflateView(parent: ViewGroup?, layout: Int): View = super.inflateView(parent, layout)

    /** The row layout inflated into this parent (not attached). */
    @JvmName("inflateInto")
    protected fun ViewGroup.inflateView(layoutId: Int): View = inflateView(this, layoutId)

    /** Makes a row; one made without the presenter gets it as it is built ([ComponentHolder]). */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> {
        building = presenter ?: rowsPresenter()
        return try {
            super.onCreateViewHolder(parent, viewType)
        } finally {
            building = null
        }
    }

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

    companion object {
        /** The presenter of the adapter making a row just now (rows are made on the main thread). */
        internal var building: Presenter<*, *, *, *>? = null
    }
}
