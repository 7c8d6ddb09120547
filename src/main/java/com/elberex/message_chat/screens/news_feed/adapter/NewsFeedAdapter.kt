/*
 * Holds the news feed rows in its own mutable list and reports each change to RecyclerView with
 * the narrowest notify call. addData appends at the end, while setData replaces everything.
 * Binding the last row signals the down-scroll listener. Read markers and comment counts are
 * edited in place by position.
 */
package com.elberex.message_chat.screens.news_feed.adapter

import android.view.ViewGroup
import com.elberex.core.services.OnDownScrollListener
import com.elberex.message_chat.R
import com.elberex.message_chat.screens.news_feed.NewsFeedPresenter
import com.elberex.message_chat.screens.news_feed.adapter.holders.NewsFeedElementUltimateHolder
import com.elberex.screens.android.screen.list.ListAdapter
import com.elberex.screens.android.screen.list.ScreenViewHolder
import javax.inject.Inject

class NewsFeedAdapter @Inject constructor(
    private val downScrollListener: OnDownScrollListener,
    presenter: NewsFeedPresenter
) :
    ListAdapter<NewsFeedPresenter, NewsDisplayItem, ScreenViewHolder<NewsDisplayItem, NewsFeedPresenter>>(presenter) {

    private var data = mutableListOf<NewsDisplayItem>()

    fun addData(items: List<NewsDisplayItem>) {
        // The old size becomes the insertion start: with 20 rows and 5 new items, rows 20 to 24
        // are reported as inserted.
        val lastIndex = data.size
        data.addAll(items)
        notifyItemRangeInserted(lastIndex, items.size)
    }

    fun setData(items: List<NewsDisplayItem>) {
        data.clear()
        data.addAll(items)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(
        holder: ScreenViewHolder<NewsDisplayItem, NewsFeedPresenter>,
        position: Int
    ) {
        super.onBindViewHolder(holder, position)
        // This fires on every bind of the final position, so rebinding that row signals the
        // listener again.
        if (position == itemCount - 1)
            downScrollListener.onScrollIsDown()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup?,
        type: Int,
        presenter: NewsFeedPresenter
    ): ScreenViewHolder<NewsDisplayItem, NewsFeedPresenter> {
        return NewsFeedElementUltimateHolder(
            inflateView(parent, R.layout.item_news_layout),
            presenter
        )
    }

    override fun getItem(position: Int): NewsDisplayItem {
        return data[position]
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * pos must be a valid index, because removeAt throws otherwise.
     */
    fun removeItem(pos: Int) {
        data.removeAt(pos)
        notifyItemRemoved(pos)
    }

    /**
     * Walks rows 0 through position inclusive, clears isNew on each new row, notifies it and
     * returns those rows' ids. A negative position returns an empty list, and position must be
     * below itemCount.
     */
    fun updateIsNewToPosition(position: Int): List<Int> {
        val positions = mutableListOf<Int>()
        if (position >= 0) {
            for (i in 0..position) {
                if (data[i].isNew) {
                    positions.add(data[i].id)
                    data[i].isNew = false
                    notifyItemChanged(i)
                }
            }
        }
        return positions
    }

    fun updateSingleItem(item: NewsDisplayItem, position: Int) {
        // A position of -1 or one past the end is ignored, so a missing index changes nothing.
        if (position == -1 || position >= data.size) return
        data[position] = item
        notifyItemChanged(position)
    }

    fun dropNewComments(position: Int) {
        if (position == -1 || position >= data.size) return
        data[position].newComments = 0
        notifyItemChanged(position)
    }
}
