/*
 * Shows a paged list of chat messages as cards in a RecyclerView and reports clicks, likes and
 * read events through constructor callbacks. Paged results are flattened into one list ordered by
 * page key. Every holder sends its user actions through one lambda, and the adapter looks up the
 * current item by position before choosing a callback. Read tracking is driven by a scroll
 * listener and by layout of attached holders: each holder whose description is on screen posts a
 * delayed runnable, which is cancelled on detach or when the description leaves the screen. Likes
 * redraw the row at once through a partial-bind payload.
 */
package com.elberex.message_chat.screens.messages

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.doOnNextLayout
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.paging.PagedAdapter
import com.elberex.core.paging.PagedSource
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.setImage
import com.elberex.core.toMarkDown
import com.elberex.core.view.ElberexButtonView
import com.elberex.core.view.OnScrollStateChangedListener
import com.elberex.core.view.adapters.tags.data.TagModel
import com.elberex.message_chat.R
import com.elberex.message_chat.data.model.MessageModel
import com.google.android.flexbox.FlexboxLayout

/**
 * readTimeout is in seconds, because tryScheduleReadMessage multiplies it by 1000 before posting
 * the delayed runnable.
 */
internal class MessageListAdapter(
    private val readTimeout: Int,
    private val timeHandler: ElberexTimeHandler,
    private val onReadMessage: (MessageModel) -> Unit,
    private val onCommentsClick: (MessageModel) -> Unit,
    private val onItemClick: (MessageModel) -> Unit,
    private val onButtonClick: (MessageModel) -> Unit,
    private val onTagClick: (TagModel) -> Unit,
    private val onLikeClick: (MessageModel, Boolean) -> Unit
) : PagedAdapter<Int, MessageModel, MessageListAdapter.MessageViewHolder>(MessageDiffCallback()) {

    /**
     * Runs only when scrolling stops. It asks each child holder on screen to check its position
     * again, so timers start for messages that came into view and stop for those that left.
     * Children that are not MessageViewHolder are skipped.
     */
    private val readMessageCallback = OnScrollStateChangedListener { view, state ->
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            val layoutManager = view.layoutManager ?: return@OnScrollStateChangedListener
            for (i in 0 until layoutManager.childCount) {
                val child = layoutManager.getChildAt(i) ?: continue
                val holder = view.getChildViewHolder(child) as? MessageViewHolder
                holder?.tryScheduleReadMessage(readTimeout)
            }
        }
    }

    /**
     * Holds the ids already passed to onReadMessage. A holder's timer can fire again before the
     * list delivers a model with isNew cleared, and this list stops a second report. Ids are only
     * ever added here.
     */
    private val clearIsNew = mutableListOf<Int>()

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // It is removed again in onDetachedFromRecyclerView, so the listener stays registered only
        // while this adapter is attached.
        recyclerView.addOnScrollListener(readMessageCallback)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        recyclerView.removeOnScrollListener(readMessageCallback)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MessageViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_message_component, parent, false),
            timeHandler
        ) { holder, action ->
            val position = holder.bindingAdapterPosition
            // The holder may no longer map to an item. In that case the event is dropped without
            // calling any callback.
            val item = getItem(position) ?: return@MessageViewHolder
            when (action) {
                is MessageViewHolder.Action.Comments -> onCommentsClick(item)

                is MessageViewHolder.Action.Item -> onItemClick(item)

                is MessageViewHolder.Action.Like -> {
                    // The like is toggled right away in the row, while the model itself stays
                    // unchanged. For example, likeCount 4 and not liked gives the payload (5,
                    // true), and likeCount 4 and liked gives (3, false).
                    val isLiked = !item.likes.isLiked
                    notifyItemChanged(
                        position,
                        IsLikedPayload(item.likes.likeCount + if (isLiked) 1 else -1, isLiked)
                    )
                    // The callback gets the unchanged item together with the new liked state.
                    onLikeClick(item, isLiked)
                }

                is MessageViewHolder.Action.Button -> onButtonClick(item)

                is MessageViewHolder.Action.Tag -> onTagClick(action.tag)

                is MessageViewHolder.Action.ReadMessage -> {
                    // Only messages still flagged new and not yet reported reach onReadMessage.
                    if (item.isNew && !clearIsNew.contains(item.id)) {
                        clearIsNew.add(item.id)
                        onReadMessage(item)
                    }
                }
            }
        }

    override fun onViewAttachedToWindow(holder: MessageViewHolder) {
        holder.workaroundSelectionAbility()
        // Once laid out, the holder can tell whether it is visible enough to be marked as read
        holder.itemView.doOnNextLayout {
            // doOnNextLayout runs once, after layout. Before layout, top and bottom are not yet
            // set, so the visibility check would be meaningless.
            holder.tryScheduleReadMessage(readTimeout)
        }
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: MessageViewHolder) {
        // Cancels any pending read timer so the detached or recycled view cannot report the
        // message as read.
        holder.cancelReadMessage()
        super.onViewDetachedFromWindow(holder)
    }

    override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
        val item = getItem(position) ?: return
        holder.bind(item)
    }

    /**
     * When payloads are present, only the like count and state are updated, and payloads of any
     * other type are ignored. An empty payload list goes to the base implementation.
     */
    override fun onBindViewHolder(holder: MessageViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isNotEmpty()) {
            for (payload in payloads) {
                if (payload is IsLikedPayload) {
                    holder.setLiked(payload.count, payload.isLiked)
                }
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun getListFromPage(page: PagedSource.ResultPage<Int, MessageModel>): List<MessageModel> {
        val items = mutableListOf<MessageModel>()
        // Pages are joined in ascending key order. For example, pages {2: [c], 0: [a, b]} become
        // [a, b, c].
        for (pageResult in page.pages.toSortedMap().values) {
            items.addAll(pageResult.items)
        }
        return items
    }

    fun updateItem(item: MessageModel, onCommitCallback: () -> Unit = { }) {
        val newItems = getItems().toMutableList()
        // Expects an item with the same id to be present in the current list.
        val index = newItems.indexOfFirst { it.id == item.id }
        // An equal item only rebinds its row in place. A changed item replaces the old one and a
        // new list is submitted, and only that path hands onCommitCallback to setItems.
        if (newItems[index] == item) {
            notifyItemChanged(index)
        } else {
            newItems[index] = item
            setItems(newItems, onCommitCallback)
        }
    }

    /**
     * Partial-bind payload carrying the like count and liked state to show.
     */
    class IsLikedPayload(val count: Int, val isLiked: Boolean)

    /**
     * Holds no item. Each action is sent through eventListener together with the holder itself,
     * and the adapter resolves the item from the holder's position.
     */
    class MessageViewHolder(
        view: View,
        private val timeHandler: ElberexTimeHandler,
        private val eventListener: (MessageViewHolder, Action) -> Unit,
    ) : RecyclerView.ViewHolder(view) {

        private val layoutInflater: LayoutInflater = LayoutInflater.from(itemView.context)

        private val content = view.findViewById<View>(R.id.content)
        private val imageLayout = view.findViewById<View>(R.id.image_layout)
        private val image = view.findViewById<ImageView>(R.id.image)
        private val date = view.findViewById<TextView>(R.id.user_description)
        private val description = view.findViewById<TextView>(R.id.description)
        private val comments = view.findViewById<TextView>(R.id.comments)
        private val likes = view.findViewById<TextView>(R.id.likes)
        private val userTitle = view.findViewById<TextView>(R.id.user_title)
        private val userImage = view.findViewById<ImageView>(R.id.user_image)
        private val tagsList = view.findViewById<FlexboxLayout>(R.id.card_tags_list)
        private val readArticleBtn = view.findViewById<ElberexButtonView>(R.id.read_article_btn)

        /**
         * The same Runnable instance is both posted and removed, so removeCallbacks in
         * cancelReadMessage can find it.
         */
        private val readMessageCallback = Runnable { eventListener(this, Action.ReadMessage()) }

        init {
            comments.setOnClickListener { eventListener(this, Action.Comments()) }
            likes.setOnClickListener { eventListener(this, Action.Like()) }
            readArticleBtn.setOnClickListener { eventListener(this, Action.Button()) }
            content.setOnClickListener { eventListener(this, Action.Item()) }
            description.setOnClickListener { eventListener(this, Action.Item()) }
        }

        fun bind(item: MessageModel) {
            if (item.image != null) {
                imageLayout.visibility = View.VISIBLE
                image.setImage(item.image)
            } else {
                imageLayout.visibility = View.GONE
            }

            date.text = timeHandler.getDateWithInTime(itemView.context, item.sendDate)
            description.toMarkDown(item.text)

            // An empty sender name is shown as the administrator label.
            userTitle.text = item.user.name.ifEmpty {
                itemView.resources.getText(R.string.messages_sender_administrator_text)
            }
            // Uses the support avatar drawable when the user image is missing.
            userImage.setImage(item.user.image, R.drawable.sh_support_avatar)

            if (item.article != null) {
                readArticleBtn.visibility = View.VISIBLE
            } else {
                readArticleBtn.visibility = View.GONE
            }

            if (item.tags.isEmpty()) {
                tagsList.visibility = View.GONE
            } else {
                // Tag views are rebuilt on every bind, because a recycled holder still holds the
                // previous message's tags. One item_tag view is inflated per tag.
                tagsList.removeAllViews()
                item.tags.forEach { tag ->
                    layoutInflater.inflate(R.layout.item_tag, tagsList, false).apply {
                        findViewById<TextView>(R.id.tags_title).text = tag.name
                        setOnClickListener { eventListener(this@MessageViewHolder, Action.Tag(tag)) }
                        tagsList.addView(this)
                    }
                }
                tagsList.visibility = View.VISIBLE
            }

            setLiked(item.likes.likeCount, item.likes.isLiked)

            if (item.comments != null) {
                val string = SpannableStringBuilder()
                // Splits the count into already-seen and new comments. With commentCount 10 and
                // newCommentCount 3 the text is "7 + 3", with "+ 3" coloured. With 0 new comments
                // it is "10 ", and if both counts are zero the discuss label is shown instead.
                val leftComments = item.comments.commentCount - item.comments.newCommentCount
                if (leftComments > 0) {
                    string.append("$leftComments ")
                }
                if (item.comments.newCommentCount > 0) {
                    string.append(
                        "+ ${item.comments.newCommentCount}",
                        ForegroundColorSpan(
                            ContextCompat.getColor(
                                itemView.context,
                                R.color.not_started
                            )
                        ),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                }
                if (string.isEmpty()) {
                    string.append(itemView.context.getString(R.string.common_discuss_text))
                }
                comments.text = string
                // The selected state shows whether the current user has commented.
                comments.isSelected = item.comments.isCommented
                comments.visibility = View.VISIBLE
            } else {
                comments.visibility = View.GONE
            }
        }

        fun setLiked(count: Int, isLiked: Boolean) {
            likes.isSelected = isLiked
            // A count of zero leaves the text empty rather than showing "0".
            likes.text = if (count > 0) count.toString() else ""
        }

        fun tryScheduleReadMessage(timeout: Int) {
            // Adds the item's top in the parent to the description's bottom inside the item, which
            // gives the description's lower edge in parent coordinates. With a parent height of
            // 1000, top 800 and description bottom 150 the value is 950, so the timer is
            // scheduled. With top 900 the value is 1050, so the timer is cancelled.
            val visibleHeight = itemView.top + description.bottom
            if (visibleHeight > 0 && visibleHeight < (itemView.parent as View).height) {
                // The timeout is converted from seconds to milliseconds, so 3 becomes a 3000 ms
                // delay.
                itemView.postDelayed(readMessageCallback, timeout * 1000.toLong())
            } else {
                cancelReadMessage()
            }
        }

        fun cancelReadMessage() {
            itemView.removeCallbacks(readMessageCallback)
        }

        /**
         * Toggles the description's enabled state so its text selection keeps working after reattach.
         */
        fun workaroundSelectionAbility() {
            description.isEnabled = false
            description.isEnabled = true
        }

        /**
         * There is one subclass per user action, and only Tag carries data.
         */
        sealed class Action {
            class Comments : Action()
            class Like : Action()
            class Button : Action()
            class Tag(val tag: TagModel) : Action()
            class ReadMessage : Action()
            class Item : Action()
        }
    }
}
