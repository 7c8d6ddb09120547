/*
 * Loads each page from a message source into the message adapter and switches the empty frame to
 * its list state; the screen makes a new collector for each page source.
 */
package com.elberex.message_chat.screens.messages

import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.views.EmptyFrameView
import com.elberex.core.paging.PagedSource
import com.elberex.message_chat.data.model.MessageModel
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlinx.coroutines.flow.FlowCollector

internal class MessageListPageCollector(
    private val itemsAdapter: MessageListAdapter,
    private val emptyView: EmptyFrameView,
    private var resetScroll: Boolean,
    private val list: RecyclerView,
    private val scrollButton: FloatingActionButton
) : FlowCollector<PagedSource.ResultPage<Int, MessageModel>> {

    override suspend fun emit(value: PagedSource.ResultPage<Int, MessageModel>) {
        itemsAdapter.submitData(value) {
            // The flag is cleared inside the block. The jump to the top and the hiding of the
            // scroll-up button therefore happen at most once per collector.
            if (resetScroll) {
                resetScroll = false
                list.scrollToPosition(0)
                scrollButton.hide()
            }
        }
        emptyView.setState(EmptyFrameView.State.List)
    }
}
