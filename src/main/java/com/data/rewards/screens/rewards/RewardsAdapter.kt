/*
 * Holds the reward badges list and builds a RewardHolder for each row, passing itself as the
 * OnRewardClickListener. showBadges swaps in the whole list without filtering, unlike the category
 * adapter, which hides a lone entry. updateItem redraws every row rather than a single one.
 */
package com.data.rewards.screens.rewards

import android.view.ViewGroup
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.utils.OnRewardClickListener
import com.elberex.screens.android.screen.list.ListAdapter
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

class RewardsAdapter<P : Presenter<*, *, *, *>>(presenter: P) : ListAdapter<P, ComponentData, ScreenViewHolder<ComponentData, P>>(presenter), OnRewardClickListener
    where P : RewardsClickListener {

    private val items = mutableListOf<ComponentData>()

    override fun onCreateViewHolder(parent: ViewGroup, type: Int, presenter: P): RewardHolder<P> = RewardHolder(inflateView(parent, R_2.layout.item_reward_component), presenter, this)

    fun showBadges(list: List<ComponentData>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun updateItem() = notifyDataSetChanged()
    override fun getItem(position: Int) = items[position]
    override fun getItemCount() = items.size

}
