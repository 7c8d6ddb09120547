/*
 * Flattens a paged result into one list of session rows and binds them to holders. getListFromPage
 * puts the pages around the current one in order. The diff callback matches rows by session id and
 * redraws a row only when its models differ. Each holder's action click becomes a join or a leave
 * call, depending on the participation flag of the bound row.
 */
package com.elberex.events.screens.details.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil

import com.elberex.core.paging.PagedAdapter
import com.elberex.core.paging.PagedSource
import com.elberex.events.R_2
import com.elberex.events.data.models.SessionUiModel
import com.elberex.events.data.repository.DayModel
import com.elberex.events.screens.details.adapters.holders.ItemSessionViewHolder

class SessionAdapter(
    private val addToCalendarListener: (day: Int, sessionId: Int) -> Unit,
    private val onLocationClickListener: (type: DayModel.Type, day: Int) -> Unit,
    private val onJoin: (sessionId: Int) -> Unit,
    private val onLeave: () -> Unit
) : PagedAdapter<Int, SessionUiModel, ItemSessionViewHolder>(SessionDiffCallback()) {
    class SessionDiffCallback : DiffUtil.ItemCallback<SessionUiModel>() {
        override fun areItemsTheSame(oldItem: SessionUiModel, newItem: SessionUiModel): Boolean =
            newItem.session.id == oldItem.session.id

        override fun areContentsTheSame(
            oldItem: SessionUiModel,
            newItem: SessionUiModel
        ): Boolean = oldItem == newItem
    }

    /**
     * Walks forward from the current page through each next key, appending items, then backward
     * from its prev key, prepending each page, so the list comes out in page order. For pages A,
     * B, C with B current, it adds B, then C, then puts A in front, giving A, B, C. Each walk
     * stops at the first key with no page in page.pages.
     */
    override fun getListFromPage(page: PagedSource.ResultPage<Int, SessionUiModel>): List<SessionUiModel> =
        mutableListOf<SessionUiModel>().apply {
            var currentPage: PagedSource.Page<Int, SessionUiModel>? = page.page
            while (currentPage != null) {
                addAll(currentPage.items)
                currentPage = page.pages[currentPage.next]
            }
            currentPage = page.pages[page.page.prev]
            while (currentPage != null) {
                addAll(0, currentPage.items)
                currentPage = page.pages[currentPage.prev]
            }
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemSessionViewHolder {
        return ItemSessionViewHolder(
            LayoutInflater.from(parent.context).inflate(R_2.layout.item_event_session, parent, false),
            addToCalendarListener,
            onLocationClickListener,
            {
                // bindingAdapterPosition is -1 while the holder is unbound, and getOrNull turns
                // that into null instead of throwing.
                val model = getItems().getOrNull(it.bindingAdapterPosition)
                if (model == null) {
                    // The holder is not bound to an item at the moment, so there is nothing to act on.
                } else if (model.isParticipate) {
                    onLeave()
                } else {
                    onJoin(model.session.id)
                }
            }
        )
    }

    override fun onBindViewHolder(holder: ItemSessionViewHolder, position: Int) {
        getItem(position)?.also { holder.onBind(it) }
    }

    override fun loadPage(position: Int) {
    }
}
