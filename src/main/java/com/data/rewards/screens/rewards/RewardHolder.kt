/*
 * Shows one reward component through RewardComponentView and handles taps on the whole row. A tap
 * reports the Reward to the presenter, strips the IsNewComponent marker from the bound data and
 * re-renders, so the row drops its new state at once.
 */
package com.data.rewards.screens.rewards

import android.view.View
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.ItemComponent
import com.elberex.core.data.Reward
import com.elberex.core.utils.OnRewardClickListener
import com.elberex.core.view.RewardComponentView
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

class RewardHolder<P>(view: View, presenter: P, val listener: OnRewardClickListener) : ScreenViewHolder<ComponentData, P>(view, presenter)
        where P : Presenter<*, *, *, *>, P : RewardsClickListener {

    private val reward = itemView.findViewById<RewardComponentView>(R_2.id.reward)

    init {
        itemView.setOnClickListener {
            with(actualData) {
                ((this.data[ItemComponent::class.java] as? ItemComponent)?.value as? Reward)?.let { item ->
                    presenter.onSingleRewardClick(item)
                }
                // The marker is removed from the data map itself rather than only hidden, so any
                // later render of this same object also shows it as seen.
                if (data[IsNewComponent::class.java] is IsNewComponent) {
                    data.remove(IsNewComponent::class.java)
                }
                refreshState(this)
            }
        }
    }

    override fun refreshState(actualData: ComponentData) {
        reward.setMaterial(actualData)
    }

}
