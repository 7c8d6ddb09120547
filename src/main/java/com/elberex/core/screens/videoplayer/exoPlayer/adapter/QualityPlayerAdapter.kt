/*
 * Builds the rows of the quality picker list: every holder inflates item_player_parameter and gets
 * this adapter's click listener, so a tap on a QualityHolder goes straight back to whoever created
 * the adapter.
 */
package com.elberex.core.screens.videoplayer.exoPlayer.adapter

import android.view.ViewGroup
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

class QualityPlayerAdapter(private val clickListener: OnComponentClickListener) : ComponentAdapter() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: Presenter<*, *, *, *>
    ): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> {
        // The type argument is ignored, so every row shares the layout that SpeedPlayerAdapter
        // also inflates.
        val view = inflateView(parent, R_2.layout.item_player_parameter)
        // Every view type in this adapter gets a QualityHolder.
        return QualityHolder(
            view,
            clickListener
        )
    }
}
