/*
 * Rewards list adapter that owns its own copy of ComponentData rows and builds a RewardsViewHolder
 * for each, passing the presenter, time handler and the three display flags unchanged. setItems
 * replaces the whole list and redraws everything, while removeItem drops a single row by reward id
 * and notifies only that position.
 */
package com.data.rewards.screens

import android.view.ViewGroup

import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IdComponent
import com.elberex.core.data.Reward
import com.elberex.core.services.time.TimeHandler
import com.elberex.screens.android.screen.list.ListAdapter
import com.elberex.screens.android.screen.list.ListPresenter

class RewardsAdapter<P>(
    presenter: P,
    private val timeHandler: TimeHandler,
    private val showComment: Boolean,
    private val showScores: Boolean,
    private val showDate: Boolean,
    ) :
    ListAdapter<P, ComponentData, RewardsViewHolder<P>>(presenter)
        where P : ListPresenter<*, *, *, *>,
              P : OnRewardClickListener {

    /**
     * Backing list owned by the adapter; setItems copies into it, so later changes to the caller's
     * list are not seen here.
     */
    private val items = ArrayList<ComponentData>()

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int, presenter: P): RewardsViewHolder<P> {
        // Uses the adapter's stored presenter, not the parameter, and inflates the same
        // item_reward layout for every view type.
        return RewardsViewHolder(
            inflateView(viewGroup, R_2.layout.item_reward),
            this.presenter,
            timeHandler,
            showComment, showScores, showDate
        )
    }

    override fun getItem(i: Int): ComponentData {
        return items[i]
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun setItems(items: List<ComponentData>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun removeItem(reward: Reward) {
        // Compares each row's IdComponent id with the reward's id; rows without an IdComponent
        // compare as null.
        val index = items.indexOfFirst {
            (it.data.get(IdComponent::class.java) as? IdComponent)?.id == reward.id
        }
        // Only the first match is removed; with no match indexOfFirst returns -1 and the list and
        // adapter are left untouched.
        if (index >= 0) {
            items.removeAt(index)
            notifyItemRemoved(index)
        }
    }
}
