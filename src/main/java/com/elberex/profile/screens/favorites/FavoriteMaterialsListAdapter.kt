/*
 * Supplies favorite rows to a RecyclerView, creates every holder with the injected favorites
 * presenter and lets a single row be removed in place.
 */
package com.elberex.profile.screens.favorites

import android.view.ViewGroup
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.profile.R_2
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter
import javax.inject.Inject

class FavoriteMaterialsListAdapter @Inject constructor(
    val presenter: FavoriteMaterialsListPresenter
) : ComponentAdapter() {

    init {
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup?,
        type: Int,
        presenter: Presenter<*, *, *, *>
    ): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> {
        val view = inflateView(parent, R_2.layout.item_favorite_list_holder)
        // The framework-supplied presenter and the view type are ignored, so all rows share one
        // layout and the injected presenter.
        return FavoriteListHolder(view, this.presenter)
    }

    fun deleteItem(position: Int) {
        items.removeAt(position)
        // Reports a single removal so that RecyclerView updates only that row; position must lie
        // within items, or removeAt throws.
        notifyItemRangeRemoved(position, 1)
    }
}
