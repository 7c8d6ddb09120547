/*
 * Lays the messages out in a horizontal list with one message per page. The user cannot swipe;
 * only showNext moves forward, one page at a time. The current page is tracked in position, and
 * new items reset it to the first page.
 */
package com.elberex.core.screens.blocking_message

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.R_2
import com.elberex.core.data.ComponentData
import com.elberex.core.screens.blocking_message.adapter.BlockingMessageAdapter
import com.elberex.screens.android.screen.base.AndroidView

/**
 * The blocking messages as pages that the user cannot swipe: only a message's button leads on.
 */
class BlockingMessageView : AndroidView<BlockingMessagePresenter>() {

    private val list: RecyclerView by lazy { root.findViewById(R_2.id.list) }
    private val adapter by lazy { BlockingMessageAdapter(presenter, presenter) }
    private var position = 0

    override fun getLayoutId(): Int = R_2.layout.core_screen_blocking_message

    override fun isTransparent(): Boolean = true

    override fun bindView(view: View) {
        // Refusing horizontal scroll blocks swipes, while scrollToPosition in showNext still jumps
        // to a page.
        list.layoutManager = object : LinearLayoutManager(view.context, HORIZONTAL, false) {
            override fun canScrollHorizontally(): Boolean = false
        }
        // The snap helper keeps a whole message in view rather than part of two.
        PagerSnapHelper().attachToRecyclerView(list)
        list.adapter = adapter
    }

    fun setItems(items: List<ComponentData>) {
        // A new list starts on its first page, so the counter goes back to 0.
        position = 0
        adapter.setItems(items)
    }

    fun showNext() {
        // The counter stops at the last page: with 3 items it goes 0, 1, 2, and later calls do
        // nothing.
        if (position < adapter.itemCount - 1) {
            position++
            list.scrollToPosition(position)
        }
    }

    fun messageCategory(): String = context.getString(R_2.string.core_blocking_message_category)

    fun defaultButtonText(): String = context.getString(R_2.string.core_blocking_message_ok_button)
}
