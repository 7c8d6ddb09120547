/*
 * Binds a choice question of a task under review: the title, answer variants in a nested list
 * driven by a fresh ChooserAdapter, the respondent's optional comment in an expandable text view,
 * reviewer comments and a reviewer comment field. Two separate expand states exist: the comment's,
 * stored on the model as isUserCommentExpanded and restored on bind, and the variants list's, kept
 * only in the holder's isExpanded. The show/hide button flips the holder flag and the current
 * adapter together, and only the adapter's callback makes that button visible.
 */
package com.elberex.myteam.screens.materials_tab.task_details.adapter

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.views.ExpandableTextView
import com.elberex.core.gone
import com.elberex.core.toStringLimit
import com.elberex.core.visible
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.myteam.R
import com.elberex.myteam.data.models.ItemModel
import com.elberex.myteam.screens.materials_tab.task_details.TaskReviewClickListener

class MultiChoiceViewHolder(
    view: View,
    timeHandler: ElberexTimeHandler,
    scrollListener: TaskReviewClickListener
) : CommentInputViewHolder(view) {
    private val title: TextView = view.findViewById(R.id.item_title)
    private val showHideText: TextView = view.findViewById(R.id.open_full_panel)
    private val list: RecyclerView = view.findViewById(R.id.list)
    private val userCommentContainer: ExpandableTextView =
        view.findViewById(R.id.user_comment_container)
    private val openFullBtn: TextView = view.findViewById(R.id.expand_button)
    private val commentsList: RecyclerView = view.findViewById(R.id.comments_list)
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
        showHideText.gone()
        showHideText.setTextColor(ContextCompat.getColor(view.context, R.color.secondary))
        showHideText.setOnClickListener {
            // isExpanded belongs to the holder, not the model, so bind resets it to match the
            // collapsed state of each new adapter.
            isExpanded = !isExpanded
            (list.adapter as? ChooserAdapter)?.toggleExpand()
        }
        // The variants list gets its layout manager once here, while its adapter is replaced in
        // every bind.
        list.layoutManager = LinearLayoutManager(view.context)
        list.isFocusableInTouchMode = true

        commentsList.layoutManager = LinearLayoutManager(view.context)
        commentsList.adapter = commentsAdapter

        userCommentContainer.setOnExpandListener(object : ExpandableTextView.OnExpandListener {
            // Inside onExpand, isExpanded is the parameter from the view, not the holder field
            // that tracks the variants list.
            override fun onExpand(textView: TextView, isExpanded: Boolean) {
                (item?.apply {
                    this.isUserCommentExpanded = isExpanded
                })
                // The collapse notice and label update run even when no item is held.
                if (!isExpanded) scrollListener.onCollapseComment(absoluteAdapterPosition)
                updateExpandText(isExpanded)
            }
        })
    }

    companion object {
        /**
         * Compared with >, so exactly 3 variants is not above the limit and gives false.
         */
        const val MIN_VISIBLE_BUTTONS = 3
    }

    /**
     * Show-all state of the variants list; the click handler flips it and the ChooserAdapter
     * callback reads it to choose the button text.
     */
    private var isExpanded = false

    override fun bind(item: ItemModel) {
        super.bind(item)
        (item as? ItemModel.ItemModelWithComment.MultipleChoice)?.let {
            // The text is still set when the container is hidden for an empty comment.
            if (it.comment.isNotEmpty()) userCommentContainer.visible()
            else userCommentContainer.gone()
            userCommentContainer.text = it.comment.toStringLimit(4000)
            it.isUserCommentExpanded?.let { expanded ->
                userCommentContainer.setExpanded(expanded)
                updateExpandText(expanded)
            }
            isExpanded = false
            showHideText.gone()
            // A new ChooserAdapter is built on every bind; the first argument is TYPE_MULTIPLE_CHOICE
            // when several answers may be chosen, else TYPE_ONE_CHOICE, and the second is true only
            // with more than MIN_VISIBLE_BUTTONS variants, e.g. 4 variants gives true.
            val adapter =
                ChooserAdapter(
                    if (it.isMultipleChoiceAllowed) ChooserAdapter.TYPE_MULTIPLE_CHOICE else ChooserAdapter.TYPE_ONE_CHOICE,
                    it.answerVariants.size > MIN_VISIBLE_BUTTONS
                ) {
                    // This callback is the only code that shows the button; its text follows the
                    // holder flag at the moment the adapter calls it, hide when expanded and show
                    // all otherwise.
                    showHideText.visible()
                    if (isExpanded) showHideText.setText(R.string.common_hide_button)
                    else showHideText.setText(R.string.common_show_all_text)
                }
            list.adapter = adapter
            adapter.setItems(it.answerVariants)
            title.text = it.name

            // Empty reviewer comments clear the shared adapter so a recycled row shows none left
            // from its last item.
            if (it.reviewerComments.isNotEmpty()) {
                commentsList.visible()
                commentsAdapter.setItems(it.reviewerComments)
            } else {
                commentsList.gone()
                commentsAdapter.setItems(emptyList())
            }

            // The reviewer field appears only when commenting is allowed, with the saved draft
            // restored first.
            if (it.isAllowCommenting) {
                reviewerCommentInput.setText(it.reviewerCommentInput)
                reviewerCommentInput.visible()
            } else {
                reviewerCommentInput.gone()
            }
        }
    }

    /**
     * Sets only the label of the comment's expand button from the given state; its visibility is
     * not changed here.
     */
    private fun updateExpandText(isExpanded: Boolean) {
        if (isExpanded) {
            openFullBtn.text = itemView.context.getString(R.string.common_roll_up_button)
        } else {
            openFullBtn.text = itemView.context.getString(R.string.common_review_read_full_button)
        }
    }
}
