/*
 * Extends the materials adapter for search results so reaching the end of the list loads more:
 * after the normal bind, binding the last row tells the pagination that scrolling reached the
 * bottom.
 */
package com.elberex.info.screens.search.adapter

import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.services.ScrollDownPagination
import com.elberex.core.view.adapters.expandable.ExpandableViewHolder
import com.elberex.info.screens.materials.adapters.MaterialComponentAdapter
import com.elberex.info.screens.materials.adapters.OnFavoriteClick
import com.elberex.screens.types.base.presenter.Presenter

/**
 * The materials adapter of the search: binding the last row asks [pagination] for the next page.
 */
class SearchPagedMaterialsComponentAdapter(
    private val pagination: ScrollDownPagination,
    listener: OnComponentClickListener,
    favoriteListener: OnFavoriteClick,
    maxVisibleElements: Int
) : MaterialComponentAdapter(listener, favoriteListener, maxVisibleElements) {

    override fun onBindViewHolder(
        holder: ExpandableViewHolder<Presenter<*, *, *, *>>,
        position: Int,
        payloads: MutableList<Any>
    ) {
        super.onBindViewHolder(holder, position, payloads)
        // This runs on every bind of the last position, including partial binds with payloads, so
        // the pagination is called each time that row is rebound.
        if (position == itemCount - 1) pagination.onScrollIsDown()
    }
}
