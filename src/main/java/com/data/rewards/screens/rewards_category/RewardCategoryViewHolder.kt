/*
 * Binds one reward cell into a RewardComponentView and sends taps on the row to the listener.
 */
package com.data.rewards.screens.rewards_category

import android.view.View
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.screens.empty.EmptyPresenter
import com.elberex.core.screens.empty.emptyPresenter
import com.elberex.core.view.RewardComponentView
import com.elberex.screens.android.screen.list.ScreenViewHolder

/**
 * ViewHolder вью ячейки списка
 */
class RewardCategoryViewHolder(
    view: View,
    val listener: OnComponentClickListener
) : ScreenViewHolder<ComponentData, EmptyPresenter>(
    view,
    emptyPresenter
) {

    private val reward: RewardComponentView by lazy { itemView.findViewById(R_2.id.reward) }

    init {
        // The listener is set once, but actualData is read when the tap happens, so it reports
        // whatever item is bound at that moment.
        itemView.setOnClickListener { listener.onClick(actualData as ComponentData) }
    }

    override fun refreshState(actualData: ComponentData) {
        // All drawing of the reward is handed to RewardComponentView.
        reward.setMaterial(actualData)
    }
}
