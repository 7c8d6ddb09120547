/*
 * Binds one free-text answer of a task under review into a list row: the title, a caption picked
 * by answer type, the answer in an expandable text view, reviewer comments in a nested list and a
 * reviewer comment field. Expand state flows both ways: bind applies the state saved on the Input
 * model, and the expand listener writes user changes back to it, so a recycled row restores it.
 * Collapsing the answer or a comment reports this row's absolute adapter position to
 * scrollListener, while removing a comment passes the comment's answerId and id.
 */
package com.elberex.myteam.screens.materials_tab.task_details.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.views.ExpandableTextView
import com.elberex.core.gone
import com.elberex.core.string
import com.elberex.core.visible
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.myteam.R
import com.elberex.myteam.data.models.ItemModel
import com.elberex.myteam.screens.materials_tab.task_details.TaskReviewClickListener

class InputViewHolder(
    view: View,
    timeHandler: ElberexTimeHandler,
    scrollListener: TaskReviewClickListener
) : CommentInputViewHolder(view) {
    private val title: TextView = view.findViewById(R.id.item_title)
    private val fieldName: TextView = view.findViewById(R.id.title_caption)
    private val userAnswerLayout: ExpandableTextView = view.findViewById(R.id.user_answer_layout)
    private val openFullPanel: TextView = view.findViewById(R.id.expand_button)
    private val commentsList: RecyclerView = view.findViewById(R.id.comments_list)
    /**
     * One comments adapter is built per holder and reused across binds; its callback reads
     * absoluteAdapterPosition at click time, so it reports the row's current position, not the one
     * at construction.
     */
    private val commentsAdapter: TaskCommentsAdapter =
        TaskCommentsAdapter(timeHandler, { item, value ->
            // 0 collapses the comment, 1 removes it
            when (value) {
                0 -> scrollListener.onCollapseComment(absoluteAdapterPosition)
                1 -> scrollListener.onRemoveComment(item.answerId, item.id)
            }
        })

    init {
        commentsList.gone()
        commentsList.layoutManager = LinearLayoutManager(view.context)
        commentsList.adapter = commentsAdapter

        userAnswerLayout.setOnExpandListener(object : ExpandableTextView.OnExpandListener {
            override fun onExpand(textView: TextView, isExpanded: Boolean) {
                (item as? ItemModel.ItemModelWithComment.Input)?.let {
                    it.isExpanded = isExpanded
                    if (!isExpanded) scrollListener.onCollapseComment(absoluteAdapterPosition)
                    updateExpandText(isExpanded)
                }
            }
        })
    }

    override fun bind(item: ItemModel) {
        super.bind(item)
        openFullPanel.visibility = View.GONE

        (item as? ItemModel.ItemModelWithComment.Input)?.let {
            title.text = it.name
            // Any type other than these three, for example "text", gets the generic answer
            // placeholder.
            fieldName.text = when (it.type) {
                "date" -> itemView.context.string(R.string.common_ddmmyy_placeholder)
                "email" -> itemView.context.string(R.string.common_email_placeholder)
                "phone" -> itemView.context.string(R.string.common_phone_placeholder)
                else -> itemView.context.string(R.string.common_answer_placeholder)
            }

            userAnswerLayout.visible()
            userAnswerLayout.text = it.value

            // A null isExpanded leaves the view's current expand state and the label as they are.
            it.isExpanded?.let { expanded ->
                userAnswerLayout.setExpanded(expanded)
                updateExpandText(expanded)
            }

            if (it.reviewerComments.isNotEmpty()) {
                commentsList.visible()
                commentsAdapter.setItems(it.reviewerComments)
            } else {
                commentsList.gone()
                // Clearing with an empty list keeps a recycled holder from showing the previous
                // item's comments.
                commentsAdapter.setItems(emptyList())
            }

            if (it.isAllowCommenting) {
                // The field is filled from the model's draft before it is shown, so unsent
                // reviewer text survives rebinding.
                reviewerCommentInput.setText(it.reviewerCommentInput)
                reviewerCommentInput.visible()
            } else {
                reviewerCommentInput.gone()
            }
        }
    }

    private fun updateExpandText(isExpanded: Boolean) {
        if (isExpanded) {
            openFullPanel.text = itemView.context.getString(R.string.common_roll_up_button)
        } else {
            openFullPanel.text = itemView.context.getString(R.string.common_review_read_full_button)
        }
    }
}
