/*
 * Binds one category component to RewardsCategoryView and makes the row report its Category to the
 * presenter when tapped.
 */
package com.data.rewards.screens.rewards

import android.view.View
import com.elberex.core.R_2
import com.elberex.core.data.Category
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ItemComponent
import com.elberex.core.view.RewardsCategoryView
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

class CategoryHolder<P>(view: View, presenter: P) : ScreenViewHolder<ComponentData, P>(view, presenter)
        where P : Presenter<*, *, *, *>, P : RewardsClickListener {

    /**
     * Looked up lazily on the first refresh, then kept for later binds.
     */
    private val rewardCategoryView by lazy { itemView.findViewById<RewardsCategoryView>(R_2.id.reward_category_view) }

    override fun refreshState(actualData: ComponentData) {
        // The view is filled first; the click listener is set only when the data map holds an
        // ItemComponent whose value is a Category.
        rewardCategoryView.setData(actualData)
        (actualData.data[ItemComponent::class.java] as? ItemComponent)?.get<Category>()?.let { item ->
            itemView.setOnClickListener { presenter.onCategoryClick(item) }
        }
    }
}
