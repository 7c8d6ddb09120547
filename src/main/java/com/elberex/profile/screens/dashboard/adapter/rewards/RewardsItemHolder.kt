/*
 * Renders one reward badge by passing its ComponentData to RewardComponentView.setMaterial after
 * the base onBind. The click listener is set once in init and reads actualData when the click
 * happens, so it always acts on the latest bound item. It forwards the Reward to the
 * WidgetClickListener along with a lambda that, when given a new state, writes isNew, drops the
 * IsNewComponent marker and rebinds.
 */
package com.elberex.profile.screens.dashboard.adapter.rewards

import android.view.View
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsNewComponent
import com.elberex.core.data.ItemComponent
import com.elberex.core.data.Reward
import com.elberex.core.view.RewardComponentView
import com.elberex.profile.screens.dashboard.adapter.CommonWidgetHolder
import com.elberex.profile.screens.dashboard.adapter.DashboardAdapter

class RewardsItemHolder(
    view: View,
    val clickListener: DashboardAdapter.WidgetClickListener,
    val callback: () -> Unit
) : CommonWidgetHolder<ComponentData>(view) {
    private val reward: RewardComponentView = itemView.findViewById(R_2.id.reward)

    init {
        itemView.setOnClickListener {
            // The Reward cast throws if the bound data has no ItemComponent holding a Reward.
            clickListener.onWidgetClick(
                "badge",
                null,
                (actualData?.data?.get(ItemComponent::class.java) as? ItemComponent)?.value as Reward
            ) { newState ->
                // The reward's "new" state changed: update it, drop the marker and redraw
                ((actualData?.data?.get(ItemComponent::class.java) as? ItemComponent)?.value as Reward)
                    .isNew = newState as Boolean
                // Only removes the marker if it is present, so binding again after this shows no
                // "new" badge.
                if (actualData?.data?.get(IsNewComponent::class.java) as? IsNewComponent != null) {
                    actualData?.data?.remove(IsNewComponent::class.java)
                }
                // Rebinds this holder in place so the view reflects the changed isNew and the
                // missing marker.
                actualData?.let { data -> onBind(data) }
            }
            // Runs as soon as onWidgetClick returns, whether or not the state lambda has been
            // called yet.
            callback()
        }
    }

    override fun onBind(actualData: ComponentData) {
        super.onBind(actualData)

        reward.setMaterial(actualData)
    }
}
