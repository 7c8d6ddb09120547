/*
 * Fills one list row from a FeedbackAndMeta: avatar, author name, star rating with a lowercase
 * word for the mark, a date line, the comment text and an actions button. refreshState sets every
 * view from one item. The actions click listener is set once in init and reads actualData only
 * when clicked, so it uses whatever item the holder has at that moment. Hidden reviews show
 * placeholder text for the name and comment and hide the actions. The comment starts collapsed and
 * can be expanded once its laid-out line count is known.
 */
package com.elberex.learningprograms.screens.assessments_and_reviews.adapter

import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.app.BaseApp
import com.elberex.core.providers.CommonResourcesStringProvider
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.string
import com.elberex.learning_programs.R_2
import com.elberex.learningprograms.data.api.response.FeedbackAndMeta
import com.elberex.learningprograms.screens.assessments_and_reviews.AssessmentsAndReviewsPresenter
import com.elberex.screens.android.screen.list.ScreenViewHolder
import java.util.Locale

class ReviewHolder(
        view: View,
        presenter: AssessmentsAndReviewsPresenter
) : ScreenViewHolder<FeedbackAndMeta, AssessmentsAndReviewsPresenter>(view, presenter) {

    /**
     * Looked up once for each holder from the application assembly and used only to format the
     * date line.
     */
    private val timeHandler =
            BaseApp.getApplication().assembly.getInstance(ElberexTimeHandler::class.java)

    private val userAvatar: ElberexImageComponentView = itemView.findViewById(R_2.id.user_avatar)
    private val name: TextView = itemView.findViewById(R_2.id.user_name)
    private val rating: RatingBar = itemView.findViewById(R_2.id.rating)
    private val statusView: StatusTextView = itemView.findViewById(R_2.id.status)
    private val createdAt: TextView = itemView.findViewById(R_2.id.createdAt)
    private val comment: TextView = itemView.findViewById(R_2.id.comment)
    private val readFull: TextView = itemView.findViewById(R_2.id.read_full)
    /**
     * Captures the layout's maxLines before any expansion, so each bind can collapse a recycled,
     * previously expanded row again.
     */
    private val collapsedMaxLines = comment.maxLines
    private val actions: View = itemView.findViewById(R_2.id.actions)

    init {
        statusView.setStringProvider(CommonResourcesStringProvider(itemView.context))
        actions.setOnClickListener {
            // If there is no bound item, the click does nothing.
            actualData?.let {
                presenter.onReviewActionsClick(it)
            }
        }
    }

    override fun refreshState(actualData: FeedbackAndMeta?) {
        userAvatar.setPlaceholderRes(if (actualData?.isCurrentUser == true) R_2.drawable.ic_avatar_dark else R_2.drawable.ic_avatar_stub)
        userAvatar.setImage(actualData?.feedback?.image)

        val hidden = actualData?.hidden == true
        if (hidden) {
            name.setText(string(com.elberex.core.R_2.string.common_ugc_complain_hidden_user_placeholder))
        } else {
            name.text = actualData?.feedback?.userName
        }

        val mark = actualData?.feedback?.mark
        // A null mark shows zero stars. Only marks 1 to 5 set a status word, so any other value
        // leaves the status text as it was.
        rating.rating = mark?.toFloat() ?: 0f
        when (mark) {
            1 -> statusView.setText(
                itemView.context.resources.getString(R_2.string.common_review_terrible_text)
                    .lowercase(Locale.getDefault())
            )
            2 -> statusView.setText(
                itemView.context.resources.getString(R_2.string.common_review_bad_text)
                    .lowercase(Locale.getDefault())
            )
            3 -> statusView.setText(
                itemView.context.resources.getString(R_2.string.common_review_ok_text)
                    .lowercase(Locale.getDefault())
            )
            4 -> statusView.setText(
                itemView.context.resources.getString(R_2.string.common_review_good_text)
                    .lowercase(Locale.getDefault())
            )
            5 -> statusView.setText(
                itemView.context.resources.getString(R_2.string.common_review_great_text)
                    .lowercase(Locale.getDefault())
            )
        }
        // The status style is the same for every mark.
        statusView.setStatus(StatusMaterial.CHECKED_NOT_ACTIVE)

        val created = actualData?.feedback?.createdAt
        val updated = actualData?.feedback?.updatedAt
        // If the two timestamps are equal (including both null), only the creation date is shown.
        // For example, created 1000 and updated 2000 show the edited flag, then ", ", then the
        // date for 2000.
        if (created == updated) {
            createdAt.text = timeHandler.getDateWithYYYY(actualData?.feedback?.createdAt ?: 0L)
        } else {
            createdAt.text = string(R_2.string.common_review_edited_flag_text)
                .plus(", ")
                .plus(timeHandler.getDateWithYYYY(actualData?.feedback?.updatedAt ?: 0L))
        }

        if (hidden) {
            comment.text =
                string(com.elberex.core.R_2.string.common_ugc_complain_hidden_message_placeholder)
        } else {
            val status = actualData?.feedback?.status
            // Only the "active" status shows the comment text. Every other status clears it.
            if (status == STATUS_ACTIVE) {
                comment.text = actualData?.feedback?.comment
            } else {
                comment.text = null
            }
        }

        // This reset must run before the post below, so the line check measures the collapsed
        // view.
        comment.maxLines = collapsedMaxLines

        // The "read full" link is shown only for comments longer than seven lines
        comment.post {
            // Inside post, this check runs after layout, so lineCount reflects the text just set.
            // The fixed threshold of 7 does not depend on collapsedMaxLines.
            if (comment.lineCount <= 7) {
                readFull.visibility = View.GONE
            } else {
                readFull.visibility = View.VISIBLE
            }
        }

        // The listener is replaced on each bind, so it always acts on the current row.
        readFull.setOnClickListener {
            // Expanding is one-way for this bind: the link hides itself, and maxLines is restored
            // on the next bind.
            comment.maxLines = Int.MAX_VALUE
            readFull.visibility = View.GONE
        }

        // Hidden reviews offer no actions.
        if (hidden) {
            actions.visibility = View.GONE
        } else {
            actions.visibility = View.VISIBLE
        }
    }


    companion object {
        /**
         * Compared against feedback.status to decide whether the comment text is shown.
         */
        const val STATUS_ACTIVE = "active"
        const val STATUS_HIDDEN = "hidden_comment"
    }
}
