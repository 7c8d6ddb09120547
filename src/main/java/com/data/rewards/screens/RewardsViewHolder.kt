/*
 * View holder for one item_reward row: it looks up its child views once at construction and turns
 * a click on the row into a call on the presenter as OnRewardClickListener. The presenter must
 * implement both ListPresenter and OnRewardClickListener, which is what makes the cast in the
 * click handler hold. Each bound ComponentData must carry an ItemComponent whose value is a
 * Reward, because the click handler casts that value without a fallback. The display flags and
 * time handler are kept as fields.
 */
package com.data.rewards.screens

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.elberex.commonresources.data.api.Image
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ItemComponent
import com.elberex.core.data.Reward
import com.elberex.core.services.time.TimeHandler
import com.elberex.core.view.BadgeView
import com.elberex.core.view.image.ElberexImageView
import com.elberex.screens.android.screen.list.ListPresenter
import com.elberex.screens.android.screen.list.ScreenViewHolder

class RewardsViewHolder<P> constructor(
    itemView: View,
    presenter: P,
    private val timeHandler: TimeHandler,
    private val showComment: Boolean,
    private val showScores: Boolean,
    private val showDate: Boolean,
) : ScreenViewHolder<ComponentData, P>(itemView, presenter)
        where P : ListPresenter<*, *, *, *>,
              P : OnRewardClickListener {

    private val image: Image = Image()
    private val lockedReward = itemView.findViewById<ImageView>(R_2.id.locked_reward)
    private val icon = itemView.findViewById<ElberexImageView>(R_2.id.icon)
    private val label = itemView.findViewById<TextView>(R_2.id.text)
    private val universalText = itemView.findViewById<TextView>(R_2.id.universal_text)
    private val isNew = itemView.findViewById<BadgeView>(R_2.id.badge)
    /**
     * Declared without an initializer and assigned at the end of the init block.
     */
    private val comment: View

    override fun refreshState(item: ComponentData) {

    }

    init {
        // Reads adapterPosition and actualData when the click happens, so the presenter gets the
        // row currently bound rather than the one present at construction; a missing ItemComponent
        // or a non-Reward value makes the cast throw.
        itemView.setOnClickListener {
            (this.presenter as OnRewardClickListener).onRewardItemClick(
                adapterPosition,
                (actualData.data.get(ItemComponent::class.java) as? ItemComponent)?.value as Reward
            )
        }

        comment = itemView.findViewById(R_2.id.comment)
    }

}
