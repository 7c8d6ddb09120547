package com.elberex.core.view.adapters.rows

import android.view.ViewGroup
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.MaterialListItemComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.view.HorizontalScrollListener
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

/**
 * The material cards of a "more" screen laid out as a grid (one column on phones); a tap on a card
 * goes to the presenter. Each card is of view type [TYPE_CARD], the one that takes a single cell.
 */
class MoreGridAdapter<P>(
    presenter: P,
    scrollListener: HorizontalScrollListener.ScrollEventListener,
    isTablet: Boolean
) : ComponentAdapter(presenter) where P : Presenter<*, *, *, *>, P : RowClickListener {

    fun set(items: List<ComponentData>) {
        setItems(items)
    }

    override fun getItemViewType(position: Int): Int = TYPE_CARD

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: Presenter<*, *, *, *>?
    ): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> =
        MaterialListItemComponentHolder(inflateView(parent, R_2.layout.material_holder_grid_ds), presenter as? OnComponentClickListener)

    companion object {
        const val TYPE_CARD = 1
    }
}
