/*
 * Chooses a holder for each category row by the component its data holds and passes the presenter,
 * scroll listener and tablet flag to the holders it builds. setData replaces the rows through the
 * base list adapter.
 */
package com.elberex.core.view.adapters.rows

import android.view.ViewGroup
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TagChipsComponent
import com.elberex.core.data.TagListComponent
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.core.view.adapters.tags.ChipListener
import com.elberex.core.view.adapters.tags.ChipsHolder
import com.elberex.core.view.adapters.tags.GridChipsHolder
import com.elberex.screens.android.screen.list.ListAdapter
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

/**
 * The rows of a category list: a tag strip (TagListComponent), a tag grid (TagChipsComponent), or
 * a category with its horizontal row of cards (anything else).
 */
class RowAdapter<P>(
    presenter: P,
    private val isTablet: Boolean,
    private val scrollListener: HorizontalScrollListener.ScrollEventListener
) : ListAdapter<P, ComponentData, ScreenViewHolder<ComponentData, P>>(presenter)
        where P : Presenter<*, *, *, *>, P : RowClickListener, P : ChipListener {

    fun setData(rows: List<ComponentData>) {
        setItems(rows)
    }

    override fun getItemViewType(position: Int): Int {
        // A row whose item or data is missing falls through to the category row type.
        val data = getItem(position)?.data
        return when {
            // The grid check comes first, so data holding both tag components is shown as a grid.
            data?.get(TagChipsComponent::class.java) is TagChipsComponent -> TYPE_TAG_GRID
            data?.get(TagListComponent::class.java) is TagListComponent -> TYPE_TAGS
            else -> TYPE_ROW
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int, presenter: P): ScreenViewHolder<ComponentData, P> =
        when (type) {
            // Both tag holders use the same layout and differ only in how they arrange the chips.
            TYPE_TAG_GRID -> GridChipsHolder(inflateView(parent, R_2.layout.item_row_tags), presenter, scrollListener)
            TYPE_TAGS -> ChipsHolder(inflateView(parent, R_2.layout.item_row_tags), presenter, scrollListener)
            else -> RowHolder(inflateView(parent, R_2.layout.item_row_category), presenter, scrollListener, isTablet)
        }

    private companion object {
        /**
         * Each type value must stay distinct, as getItemViewType and onCreateViewHolder match on
         * them.
         */
        const val TYPE_ROW = 0
        const val TYPE_TAGS = 1
        const val TYPE_TAG_GRID = 2
    }
}
