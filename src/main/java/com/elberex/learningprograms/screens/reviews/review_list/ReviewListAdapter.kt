/*
 * Feeds a RecyclerView with a mixed list of review models: a ReviewHeadModel entry is drawn as a
 * rating summary and every other entry as a single review. setItems swaps the whole list and
 * redraws, getItemViewType picks the row type from each model's class, and onCreateViewHolder
 * inflates the layout and holder for that type. Binding the final row asks the paging listener for
 * more data. Both holders send user taps back through the one ClickListener passed to the adapter.
 */
package com.elberex.learningprograms.screens.reviews.review_list

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.commonresources.views.ElberexImageComponentView
import com.elberex.commonresources.views.StatusTextView
import com.elberex.core.app.BaseApp
import com.elberex.core.providers.CommonResourcesStringProvider
import com.elberex.core.services.OnDownScrollListener
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.toBoolean
import com.elberex.core.view.ElberexButtonView
import com.elberex.learning_programs.R_2
import com.elberex.learningprograms.data.models.CommonReviewModel
import com.elberex.learningprograms.data.models.ReviewHeadModel
import com.elberex.learningprograms.data.models.ReviewModel
import java.util.Locale

class ReviewListAdapter(
    val paging: OnDownScrollListener,
    val listener: ClickListener,
) :
    RecyclerView.Adapter<ReviewListAdapter.CommonHolder>() {

    /**
     * Row types returned by getItemViewType; onCreateViewHolder builds a header holder only for
     * TYPE_HEAD and an item holder for any other value.
     */
    companion object {
        const val TYPE_HEAD = 0
        const val TYPE_ITEM = 1
    }

    /**
     * Backing list read by every position lookup; setItems replaces its contents in place rather
     * than swapping the list object.
     */
    val data = mutableListOf<CommonReviewModel>()

    @SuppressLint("NotifyDataSetChanged")
    fun setItems(data: List<CommonReviewModel>) {
        // The incoming elements are copied into this list, so the caller's list object is not
        // kept.
        this.data.clear()
        this.data.addAll(data)
        // No diff is computed, so every visible row is rebound; the matching lint warning is
        // suppressed above.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommonHolder =
        if (viewType == TYPE_HEAD) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R_2.layout.item_assessments, parent, false)
            ReviewHeaderHolder(view, listener)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R_2.layout.item_review, parent, false)
            ReviewItemHolder(view, listener)
        }

    /**
     * Only the model's class decides the type, e.g. [head, review, review] gives types 0, 1, 1.
     */
    override fun getItemViewType(position: Int): Int = if (data[position] is ReviewHeadModel) {
        TYPE_HEAD
    } else {
        TYPE_ITEM
    }

    override fun getItemCount(): Int = this.data.size

    /**
     * Delegates drawing to the holder, whose onBind ignores models of the wrong type.
     */
    override fun onBindViewHolder(holder: CommonHolder, position: Int) {
        holder.onBind(data[position])
        // Fires every time the last row is bound, including rebinds of the same row, e.g. with 3
        // items binding position 2 calls onScrollIsDown.
        if (position == itemCount - 1) {
            paging.onScrollIsDown()
        }
    }

    /**
     * Base type for both rows; the default onBind draws nothing.
     */
    open class CommonHolder(view: View) : RecyclerView.ViewHolder(view) {
        open fun onBind(actualData: CommonReviewModel) {}
    }

    @SuppressLint("SetTextI18n")
    class ReviewHeaderHolder(val view: View, val listener: ClickListener) :
        CommonHolder(view) {

        private val changeAction: ConstraintLayout = itemView.findViewById(R_2.id.change_action)
        private val warningAction: ConstraintLayout = itemView.findViewById(R_2.id.warning_action)
        private val warningText: TextView = itemView.findViewById(R_2.id.warning_text)
        private val assessmentAction: ConstraintLayout =
            itemView.findViewById(R_2.id.assessment_action)
        private val assessmentRatingBar: RatingBar =
            itemView.findViewById(R_2.id.assessment_rating_bar)
        private val changeAssessment: ElberexButtonView =
            itemView.findViewById(R_2.id.change_assessment)
        private val average: TextView = itemView.findViewById(R_2.id.average)
        private val count: TextView = itemView.findViewById(R_2.id.count)
        private val ratingAverage: RatingBar = itemView.findViewById(R_2.id.rating_average)
        private val ratingFive: ProgressBar = itemView.findViewById(R_2.id.rating_five)
        private val ratingFour: ProgressBar = itemView.findViewById(R_2.id.rating_four)
        private val ratingThree: ProgressBar = itemView.findViewById(R_2.id.rating_three)
        private val ratingTwo: ProgressBar = itemView.findViewById(R_2.id.rating_two)
        private val ratingOne: ProgressBar = itemView.findViewById(R_2.id.rating_one)

        override fun onBind(actualData: CommonReviewModel) {
            // A model of another type ends the bind with the views left as they were.
            val model = actualData as? ReviewHeadModel ?: return
            warningText.text = view.context.getString(R_2.string.lm_trajectory_review_rate_hint_text)
            // The three cases below cannot match together: the first needs a passed program with
            // no user comment, the second an unpassed program, the third a passed program with a
            // comment.
            if (model.isPassedProgram && model.isFeedbackAvailable && !model.isUserCommented) {
                changeAction.visibility = View.GONE
                warningAction.visibility = View.GONE
                assessmentAction.visibility = View.VISIBLE
                // The third lambda argument is ignored, so any rating change on this bar is
                // forwarded as a rating value.
                assessmentRatingBar.setOnRatingBarChangeListener { _, rating, _ ->
                    listener.onClick(rating)
                }
            }
            if (!model.isPassedProgram && model.isFeedbackAvailable) {
                changeAction.visibility = View.GONE
                warningAction.visibility = View.VISIBLE
                assessmentAction.visibility = View.GONE
            }
            if (model.isPassedProgram && model.isUserCommented) {
                changeAction.visibility = View.VISIBLE
                warningAction.visibility = View.GONE
                assessmentAction.visibility = View.GONE
                changeAssessment.text =
                    when (model.userHasFeedback.toBoolean()) {
                        true -> itemView.context.getString(R_2.string.common_review_change_your_review_button)
                        false -> itemView.context.getString(R_2.string.common_review_rate_button)
                    }
                changeAssessment.setOnClickListener {
                    listener.onEditCLick(model.userHasFeedback.toBoolean())
                }
            }

            // Formatting rounds to one decimal in the default locale, then dots become commas,
            // e.g. 4.26 gives "4.3" and then "4,3"; a locale that already uses a comma is left
            // unchanged.
            average.text =
                String.format("%.1f", model.averageMark).replace(".", ",")
            // getQuantityString picks the plural form for model.count, and String.format then
            // fills that form with the same count.
            count.text =
                String.format(
                    itemView.context.resources.getQuantityString(
                        R_2.plurals.common_review_d_ratings_text,
                        model.count
                    ), model.count
                )
            ratingAverage.rating = model.averageMark
            // Each bar shows its share of all ratings as a whole percent, with allocation indexed
            // from one star at 0 to five stars at 4, so at least five entries are needed; e.g. 3
            // of 8 gives 37.5, cut to 37, and a zero total with zero counts gives NaN, which toInt
            // turns into 0.
            ratingFive.progress = (model.allocation[4].count * 100f / model.count).toInt()
            ratingFour.progress = (model.allocation[3].count * 100f / model.count).toInt()
            ratingThree.progress = (model.allocation[2].count * 100f / model.count).toInt()
            ratingTwo.progress = (model.allocation[1].count * 100f / model.count).toInt()
            ratingOne.progress = (model.allocation[0].count * 100f / model.count).toInt()
        }
    }

    class ReviewItemHolder(val view: View, val listener: ClickListener) :
        CommonHolder(view) {

        /**
         * Looked up from the application's assembly once per holder, not on each bind.
         */
        private val timeHandler: ElberexTimeHandler =
            BaseApp.getApplication().assembly.getInstance(ElberexTimeHandler::class.java)
        private val userAvatar: ElberexImageComponentView = itemView.findViewById(R_2.id.user_avatar)
        private val name: TextView = itemView.findViewById(R_2.id.user_name)
        private val rating: RatingBar = itemView.findViewById(R_2.id.rating)
        private val statusView: StatusTextView = itemView.findViewById(R_2.id.status)
        private val createdAt: TextView = itemView.findViewById(R_2.id.createdAt)
        private val comment: TextView = itemView.findViewById(R_2.id.comment)
        private val readFull: TextView = itemView.findViewById(R_2.id.read_full)
        /**
         * Read from the inflated layout before any bind changes it, so each bind can restore the
         * collapsed limit after "read full" lifted it.
         */
        private val collapsedMaxLines = comment.maxLines
        private val actions: View = itemView.findViewById(R_2.id.actions)

        override fun onBind(actualData: CommonReviewModel) {
            val model = actualData as? ReviewModel ?: return
            // Set on every bind so the status view resolves its strings with this row's context.
            statusView.stringProvider = CommonResourcesStringProvider(itemView.context)
            actions.setOnClickListener {
                listener.onReviewActionsClick(model.entityId, model.userId)
            }
            // Current user's own review gets a different placeholder avatar while the image loads
            // or when it is missing.
            userAvatar.setPlaceholderRes(
                if (model.isCurrentUser)
                    R_2.drawable.ic_avatar_dark else
                    R_2.drawable.ic_avatar_stub
            )
            userAvatar.setImage(model.image)
            // A hidden review swaps the name and comment for placeholders and also hides the
            // actions view further down.
            val isHidden = model.isHided
            if (isHidden) {
                name.text =
                    itemView.context.resources.getString(com.elberex.core.R_2.string.common_ugc_complain_hidden_user_placeholder)
            } else {
                name.text = model.userName
            }
            rating.rating = model.mark.toFloat()
            // Only marks 1 to 5 set a label, and each label is lowercased in the device locale.
            when (model.mark) {
                1 -> statusView.text =
                    itemView.context.resources.getString(R_2.string.common_review_terrible_text)
                        .lowercase(Locale.getDefault())
                2 -> statusView.text =
                    itemView.context.resources.getString(R_2.string.common_review_bad_text)
                        .lowercase(Locale.getDefault())
                3 -> statusView.text =
                    itemView.context.resources.getString(R_2.string.common_review_ok_text)
                        .lowercase(Locale.getDefault())
                4 -> statusView.text =
                    itemView.context.resources.getString(R_2.string.common_review_good_text)
                        .lowercase(Locale.getDefault())
                5 -> statusView.text =
                    itemView.context.resources.getString(R_2.string.common_review_great_text)
                        .lowercase(Locale.getDefault())
            }
            statusView.setStatus(StatusMaterial.CHECKED_NOT_ACTIVE)
            // Matching timestamps mean the review was never changed; otherwise the edited flag is
            // shown before the update date, joined by ", ".
            if (model.createdAt == model.updatedAt) {
                createdAt.text = timeHandler.getDateWithYYYY(model.createdAt)
            } else {
                createdAt.text =
                    itemView.context.resources.getString(R_2.string.common_review_edited_flag_text) + ", " +
                            timeHandler.getDateWithYYYY(model.updatedAt)
            }
            // Hidden takes priority over status; a review that is neither hidden nor "active"
            // shows an empty comment.
            if (isHidden) {
                comment.text =
                    itemView.context.resources
                        .getString(com.elberex.core.R_2.string.common_ugc_complain_hidden_message_placeholder)
            } else if (model.status == "active") {
                comment.text = model.comment
            } else {
                comment.text = null
            }
            // Restored before measuring so a row that was expanded on an earlier bind starts
            // collapsed again.
            comment.maxLines = collapsedMaxLines
            // The "read full" link is shown only for comments longer than seven lines
            comment.post {
                if (comment.lineCount <= 7) {
                    readFull.visibility = View.GONE
                } else {
                    readFull.visibility = View.VISIBLE
                }
            }
            readFull.setOnClickListener {
                // Lifting the line limit shows the whole comment; maxLines is restored on the next
                // bind.
                comment.maxLines = Int.MAX_VALUE
                readFull.visibility = View.GONE
            }
            // Hidden reviews offer no actions menu.
            if (isHidden) {
                actions.visibility = View.GONE
            } else {
                actions.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Implemented by the adapter's owner: onClick comes from the header rating bar, onEditCLick
     * from the change button, and onReviewActionsClick from a review's actions view.
     */
    interface ClickListener {
        fun onClick(rating: Float)
        fun onEditCLick(userHasFeedback: Boolean)
        fun onReviewActionsClick(entityId: Int, userId: Int)
    }
}
