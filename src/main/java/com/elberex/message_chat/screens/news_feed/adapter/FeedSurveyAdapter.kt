/*
 * Builds the view holders for survey options in the news feed: whatever type argument arrives,
 * each holder inflates item_feed_survey and becomes a FeedSurveyHolder that shares the adapter's
 * single click listener.
 */
package com.elberex.message_chat.screens.news_feed.adapter

import android.view.ViewGroup
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.message_chat.R
import com.elberex.screens.android.screen.list.ScreenViewHolder
import com.elberex.screens.types.base.presenter.Presenter

class FeedSurveyAdapter(private val clickListener: OnComponentClickListener) : ComponentAdapter() {

    override fun onCreateViewHolder(
        parent: ViewGroup?,
        type: Int,
        presenter: Presenter<*, *, *, *>?
    ): ScreenViewHolder<ComponentData, Presenter<*, *, *, *>> {
        return FeedSurveyHolder(inflateView(parent, R.layout.item_feed_survey), clickListener)
    }
}
