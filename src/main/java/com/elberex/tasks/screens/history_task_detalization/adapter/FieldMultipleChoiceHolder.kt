/*
 * Binds one detail row showing a title, an optional user comment, a list of selectable answers and
 * a nested list of comments. refreshState reads typed components from the row's ComponentData and
 * sets up each view from them, keeping the comment views hidden when their components are absent.
 * The answer list gets a new ChooserAdapter on every bind, while the comments adapter is created
 * once and only receives new items. The user comment's expand state is written back into
 * actualData as IsExpandedComponent, and collapse events are passed to componentClickListener with
 * an action string.
 */
package com.elberex.tasks.screens.history_task_detalization.adapter

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.views.ExpandableTextView
import com.elberex.core.gone
import com.elberex.core.toStringLimit
import com.elberex.core.visible
import com.elberex.core.data.CommentComponent
import com.elberex.core.data.CommentsListComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsExpandedComponent
import com.elberex.core.data.IsMultipleChoiceComponent
import com.elberex.core.data.ListComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.tasks.R
import com.elberex.tasks.screens.common.ChooserAdapter

internal class FieldMultipleChoiceHolder(
    view: View,
    componentClickListener: OnComponentClickListener
) :
    ComponentHolder(view) {
    companion object {
        /**
         * Lists with more items than this, so four or more, are made expandable; with exactly
         * three items the show-all toggle is not offered.
         */
        const val MIN_VISIBLE_BUTTONS = 3
    }

    private val title: TextView = view.findViewById(R.id.item_title)
    private val showHideText: TextView = view.findViewById(R.id.open_full_panel)
    private val list: RecyclerView = view.findViewById(R.id.list)
    private val userCommentContainer: ExpandableTextView = view.findViewById(R.id.user_comment_container)
    private val expandUserCommentBtn: TextView = view.findViewById(R.id.expand_button)
    private val commentsList: RecyclerView = view.findViewById(R.id.comments_list)
    /**
     * Created once per holder and reused across binds; the position passed in by a comment holder
     * is not used, and the whole row's data is sent with "action_scroll_back" instead.
     */
    private val commentsAdapter = TaskCommentsAdapter { 
        componentClickListener.onComponentClick(actualData, "action_scroll_back")
    }
    /**
     * Read by the expandListener given to ChooserAdapter to choose between the hide and show-all
     * labels, so it must describe the list's state after each toggle.
     */
    private var isExpanded = false

    init {
        // Both start hidden: the comments list until refreshState finds a CommentsListComponent,
        // and the toggle until the ChooserAdapter calls its expandListener.
        commentsList.gone()
        showHideText.gone()
        showHideText.setTextColor(ContextCompat.getColor(view.context, R.color.secondary))
        showHideText.setOnClickListener {
            // Flipped before toggleExpand, so a label update made from expandListener during the
            // toggle already sees the new state.
            isExpanded = !isExpanded
            (list.adapter as? ChooserAdapter)?.toggleExpand()

        }
        list.run {
            layoutManager = LinearLayoutManager(view.context)
            isFocusableInTouchMode = true
        }
        commentsList.apply {
            layoutManager = LinearLayoutManager(view.context)
            adapter = commentsAdapter
        }
        userCommentContainer.setOnExpandListener(object : ExpandableTextView.OnExpandListener {
            override fun onExpand(textView: TextView, isExpand: Boolean) {
                if (isExpand) {
                    // Recording the expansion in actualData lets refreshState restore the matching
                    // button text after the row is recycled and bound again.
                    actualData += IsExpandedComponent
                } else {
                    actualData -= IsExpandedComponent
                    // Only collapsing sends an event, because the row shrinks and the list may
                    // need to scroll back; expanding sends nothing.
                    componentClickListener.onComponentClick(
                        actualData,
                        "action_scroll_back_user_comment"
                    )
                }
                updateExpandText(isExpand)
            }
        })
    }

    override fun refreshState(actualData: ComponentData) {
        // Hidden first so a recycled holder never shows the previous row's comment; it is shown
        // again only for a non-empty comment, though text and label are still set for an empty
        // one.
        userCommentContainer.gone()
        (actualData.data.get(CommentComponent::class.java) as? CommentComponent)?.comment?.let { userComment ->
            if (userComment.isNotEmpty()) {
                userCommentContainer.visible()
            }
            userCommentContainer.text = userComment.toStringLimit(4000)
            updateExpandText(actualData.contains(IsExpandedComponent))
        }

        (actualData.data.get(ListComponent::class.java) as? ListComponent)?.items?.let { items ->
            isExpanded = false
            // A new adapter on each bind starts collapsed, which is why isExpanded is cleared
            // first; type is 1 when an IsMultipleChoiceComponent is present and 0 otherwise, and
            // for example five items make the list expandable while three do not.
            list.adapter = ChooserAdapter(
                type = if (actualData.data.get(IsMultipleChoiceComponent::class.java) as? IsMultipleChoiceComponent != null) 1 else 0,
                expandListener = { visible ->
                    showHideText.visible()
                    if (isExpanded)
                        showHideText.setText(R.string.common_hide_button)
                    else showHideText.setText(R.string.common_show_all_text)
                },
                isExpandable = items.size > MIN_VISIBLE_BUTTONS,
            ).apply {
                setItems(items)
            }
        }
        title.text =
            (actualData.data.get(TitleComponent::class.java) as? TitleComponent)?.title
        (actualData.data.get(CommentsListComponent::class.java) as? CommentsListComponent)?.items?.let { comments ->
            commentsList.visible()
            commentsAdapter.setItems(comments)
        } ?: run {
            // Clearing the items as well as hiding the list drops comments left from the previous
            // row bound to this holder.
            commentsList.gone()
            commentsAdapter.setItems(emptyList())
        }


    }

    /**
     * Shared by the expand listener and refreshState, so the label follows both user taps and
     * restored state.
     */
    private fun updateExpandText(isExpand: Boolean) {
        if (isExpand) {
            expandUserCommentBtn.text = itemView.context.getString(R.string.common_roll_up_button)
        } else {
            expandUserCommentBtn.text =
                itemView.context.getString(R.string.common_review_read_full_button)
        }
    }
}
