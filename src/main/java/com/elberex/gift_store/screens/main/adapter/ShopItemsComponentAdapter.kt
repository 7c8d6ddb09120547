/*
 * Creates ShopItemHolder rows for the gift list and drives pagination: binding the last row calls
 * onScrollIsDown on the listener.
 */
package com.elberex.gift_store.screens.main.adapter

import android.view.ViewGroup
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.services.OnDownScrollListener
import com.elberex.gift_store.R_2
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

/**
 * The store's gifts; binding the last row asks [pagination] for the next page.
 */
class ShopItemsComponentAdapter(
    private val pagination: OnDownScrollListener,
    private val listener: OnComponentClickListener
) : ComponentAdapter() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: Presenter<*, *, *, *>?
    ): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> =
        ShopItemHolder(inflateView(parent, R_2.layout.item_shop_gift), listener)

    override fun onBindViewHolder(holder: ScreenViewHolder<ComponentData, Presenter<*, *, *, *>>, position: Int) {
        super.onBindViewHolder(holder, position)
        // The call comes on every bind of the last position, including rebinds of the same row, so
        // handling repeats is left to the pagination listener. With 40 items, binding position 39
        // asks for more.
        if (position == itemCount - 1) pagination.onScrollIsDown()
    }
}
