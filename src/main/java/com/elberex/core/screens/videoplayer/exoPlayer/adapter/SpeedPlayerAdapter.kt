/*
 * Builds the rows of the speed picker list: each holder inflates item_player_parameter and
 * receives the adapter's click listener, so speed taps flow back to the adapter's creator.
 */
package com.elberex.core.screens.videoplayer.exoPlayer.adapter

import android.view.ViewGroup
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

class SpeedPlayerAdapter(private val clickListener: OnComponentClickListener) : ComponentAdapter() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        type: Int,
        presenter: Presenter<*, *, *, *>
    ): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> {
        // The type parameter is not used, so every row gets the same layout.
        val view = inflateView(parent, R_2.layout.item_player_parameter)
        // All view types map to SpeedHolder.
        return SpeedHolder(
            view,
            clickListener
        )
    }
}
