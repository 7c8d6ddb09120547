/*
 * Supplies the product image gallery's holders, so each item is rendered as a single image slide.
 */
package com.elberex.gift_store.screens.details

import android.view.ViewGroup

import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.gift_store.R_2
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

class ProductImagesAdapter : ComponentAdapter() {
    /**
     * The type and presenter arguments are ignored, so every item inflates item_details_image and
     * is bound by a ProductImageComponentHolder.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: Presenter<*, *, *, *>?,
    ): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> {
        val view = inflateView(parent, R_2.layout.item_details_image)
        return ProductImageComponentHolder(view)
    }
}
