/*
 * Binds a header row by copying the title and description of the item's TitleDescriptionComponent
 * into two text views. Both texts are written on every bind, so a recycled holder never keeps an
 * earlier header's text.
 */
package com.data.rewards.screens.rewards_category

import android.view.View
import android.widget.TextView
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TitleDescriptionComponent
import com.elberex.core.screens.empty.EmptyPresenter
import com.elberex.core.screens.empty.emptyPresenter
import com.elberex.screens.android.screen.list.ScreenViewHolder

/**
 * ViewHolder вью хедера списка
 */
class RewardCategoryHeaderViewHolder(
    view: View
) : ScreenViewHolder<ComponentData, EmptyPresenter>(
    view,
    emptyPresenter
) {

    /**
     * The view is looked up on first access and then reused across binds.
     */
    private val title: TextView by lazy { itemView.findViewById(R_2.id.title) }

    private val description: TextView by lazy { itemView.findViewById(R_2.id.description) }

    override fun refreshState(actualData: ComponentData) {
        // A missing entry or one of another type gives null, and then both texts below are set to
        // null.
        val component = actualData.data[TitleDescriptionComponent::class.java] as? TitleDescriptionComponent
        description.text = component?.description
        title.text = component?.title
    }
}
