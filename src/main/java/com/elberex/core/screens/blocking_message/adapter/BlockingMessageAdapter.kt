/*
 * Supplies the rows of the blocking-message screen. Each row it creates inflates the
 * blocking-message layout and is bound by a BlockingMessageViewHolder, which gets both listeners
 * given to the adapter.
 */
package com.elberex.core.screens.blocking_message.adapter

import android.view.ViewGroup
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

class BlockingMessageAdapter(private val clickListener: OnComponentClickListener,
                             private val onDeeplinkClickListener: OnDeeplinkClickListener) : ComponentAdapter() {
    /**
     * Every view type gets the same layout and holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, type: Int, presenter: Presenter<*, *, *, *>?): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> {
        val view = inflateView(parent, R_2.layout.item_blocking_message)
        // The listeners are passed on unchanged, so every row reports its clicks to the same two
        // listeners.
        return BlockingMessageViewHolder(view, clickListener, onDeeplinkClickListener)
    }
}
