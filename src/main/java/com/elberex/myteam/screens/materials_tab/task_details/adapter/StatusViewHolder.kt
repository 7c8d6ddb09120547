/*
 * Renders a task's review-status row: a localized status label with a matching indicator, the
 * reviewer's name and review date, and an optional markdown comment. bind is the entry point for
 * each row and hands off to setStatus and setComment. Those two decide which parts are visible, so
 * they run on every bind of a recycled holder.
 */
package com.elberex.myteam.screens.materials_tab.task_details.adapter

import android.view.View
import android.widget.TextView
import com.elberex.commonresources.views.ExpandableTextView
import com.elberex.commonresources.views.IndicatorComponentView
import com.elberex.core.app.BaseApp
import com.elberex.core.gone
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.string
import com.elberex.core.toMarkDown
import com.elberex.core.visible
import com.elberex.myteam.R_2
import com.elberex.myteam.data.models.ItemModel

/**
 * clickListener receives this holder rather than a model, so the caller must resolve any row data
 * from the holder.
 */
class StatusViewHolder(
        view: View,
        val clickListener: (StatusViewHolder) -> Unit
) : EmptyViewHolder(view) {
    /**
     * Looked up from the application's assembly on first use, not when the holder is created.
     */
    private val timeFormatter: ElberexTimeHandler by lazy {
        BaseApp.getApplication().assembly.getInstance(ElberexTimeHandler::class.java)
    }

    private val statusText: TextView = view.findViewById(R_2.id.status_text)
    private val date: TextView =
            view.findViewById(R_2.id.reviewer_data)
    private val points: TextView =
            view.findViewById(R_2.id.points)
    private val indicator: IndicatorComponentView =
            view.findViewById(R_2.id.indicator)
    private val commentContainer: View =
            view.findViewById(R_2.id.comment_layout)
    private val reviewerContainer: View =
            view.findViewById(R_2.id.reviewer_layout)
    private val reviewerName =
            view.findViewById<TextView>(R_2.id.reviewer_name)
    private val commentTextView: ExpandableTextView =
            view.findViewById(R_2.id.comment_text)
    private val btnReadFull: TextView =
            view.findViewById(R_2.id.expand_button)
    private val btnAboutTask: TextView =
            view.findViewById(R_2.id.about_task)
    private var isExpandedComponent: Boolean = false

    init {
        // Hidden once when the holder is created; bind never shows it again.
        points.gone()
        // Switches the read-full button label between the roll-up and read-full strings as the
        // comment expands or collapses. These strings come from the tasks module's R_2.
        commentTextView.setOnExpandListener(object : ExpandableTextView.OnExpandListener {
            override fun onExpand(textView: TextView?, isExpanded: Boolean) {
                if (isExpanded) {
                    btnReadFull.text = itemView.context.getString(com.elberex.tasks.R_2.string.common_roll_up_button)
                } else {
                    btnReadFull.text = itemView.context.getString(com.elberex.tasks.R_2.string.common_review_read_full_button)
                }
            }
        })
    }


    override fun bind(item: ItemModel) {

        // Hidden on every bind, and nothing in bind makes it visible again.
        btnReadFull.gone()

        isExpandedComponent = false
        (item as? ItemModel.Status)?.let { status ->

            setStatus(status.status)

            // Formatted for every status but written to date only when there is a reviewer;
            // setStatus alone decides whether date is visible.
            val dateString = timeFormatter.getDateWithTimeFirst(
                    itemView.context,
                    status.date
            )
            if (status.reviewer != null) {
                // Name priority: a deleted reviewer shows the deleted-user text, then a non-empty
                // name. With an empty name, ADMIN and INTEGRATION both fall back to the
                // administrator label, and unmatched types get an empty string.
                reviewerName.text = if (status.reviewer?.isDeleted == true) {
                    itemView.context.getString(R_2.string.common_comments_user_deleted_text)
                } else {
                    if (status.reviewer?.name?.isNotEmpty() == true) {
                        status.reviewer?.name!!
                    } else {
                        when (status.reviewer?.type) {
                            ItemModel.Status.Reviewer.Type.ADMIN -> itemView.context.getString(R_2.string.badges_administrator_text)
                            ItemModel.Status.Reviewer.Type.INTEGRATION -> itemView.context.getString(R_2.string.badges_administrator_text)
                            ItemModel.Status.Reviewer.Type.MANAGER -> status.reviewer?.name
                            else -> ""
                        }
                    }
                }
                date.text = dateString
                reviewerContainer.visible()
                commentContainer.visible()
            } else {
                // The reviewer layout is hidden for a row without a reviewer and shown again by the
                // reviewer branch.
                reviewerContainer.gone()
                commentContainer.gone()
            }

            // Runs after the reviewer branch and has the final say on commentContainer. For
            // example, a reviewer with an empty comment ends with the container gone.
            setComment(status.comment)
            btnAboutTask.setOnClickListener { clickListener(this) }
        }
    }

    /**
     * Hides date first and shows it again only for completed, failed and rejected, so checking and
     * unknown values leave it hidden. An unknown value such as "archived" gets an empty label but
     * the COMPLETED indicator.
     */
    fun setStatus(status: String) {
        date.gone()
        statusText.text = when (status) {
            "completed" -> {
                date.visible()
                itemView.context.string(R_2.string.common_accepted_status_text)
            }
            "failed" -> {
                date.visible()
                itemView.context.string(R_2.string.common_declined_status_text)
            }
            "rejected" -> {
                date.visible()
                itemView.context.string(R_2.string.common_needs_improvement_status_text)
            }
            "checking" -> {
                itemView.context.string(R_2.string.common_under_check_text)
            }
            else -> ""
        }
        indicator.setStatus(
                when (status) {
                    "completed" -> IndicatorComponentView.Status.COMPLETED
                    "failed" -> IndicatorComponentView.Status.FAILED
                    "rejected" -> IndicatorComponentView.Status.CHANGED
                    "checking" -> IndicatorComponentView.Status.CHECKING
                    else -> IndicatorComponentView.Status.COMPLETED
                }
        )
    }

    /**
     * An empty string hides the whole comment block; otherwise the text is rendered as markdown.
     */
    fun setComment(comment: String) {
        if (!comment.isNullOrEmpty()) {
            commentContainer.visible()
            commentTextView.toMarkDown(comment)
        } else {
            commentContainer.gone()
        }
    }


}
