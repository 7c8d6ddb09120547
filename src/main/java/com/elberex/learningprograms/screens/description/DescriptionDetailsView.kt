/*
 * Drives a bottom sheet that shows a learning program's details: tags as wrapping chips, a
 * markdown description, several one-line info rows, and a block with the average score and
 * reviews. The presenter calls show/hide pairs, and each pair only sets its own section's
 * visibility and content. The average score, review count and change-mark methods all make
 * marksAndReviewsContainer visible, and no method here hides it again. The review count and
 * change-mark methods share reviewsView, so whichever runs last sets its text and click action.
 */
package com.elberex.learningprograms.screens.description

import android.graphics.Paint
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.elberex.core.bind
import com.elberex.core.data.ComponentData
import com.elberex.core.quantityString
import com.elberex.core.screens.bottom_sheet.BottomSheetView
import com.elberex.core.services.Notifier
import com.elberex.core.toMarkDown
import com.elberex.core.utils.DeepLinkHandler
import com.elberex.core.view.Alignment
import com.elberex.core.view.adapters.tags.ChipsAdapter
import com.elberex.core.view.flowlayoutmanager.FlowLayoutManager
import com.elberex.learning_programs.R_2
import javax.inject.Inject

class DescriptionDetailsView @Inject constructor(
    val deepLinkHandler: DeepLinkHandler
) : BottomSheetView<DescriptionDetailsPresenter>() {

    /**
     * Created with presenter on first use in bindView, so presenter must already be set by then.
     */
    private val tagsAdapter by lazy { ChipsAdapter<DescriptionDetailsPresenter>(presenter) }

    override fun isTransparent() = true

    private val moreTags by bind<RecyclerView>(R_2.id.more_tags)

    private val descriptionContainer by bind<LinearLayout>(R_2.id.description_container)
    private val moreDescription by bind<TextView>(R_2.id.more_description)
    private val moreTakeTo by bind<TextView>(R_2.id.more_take_to)
    private val moreTitle by bind<TextView>(R_2.id.more_title)
    private val moreRewards by bind<TextView>(R_2.id.more_rewards)
    private val moreOffline by bind<TextView>(R_2.id.more_offline)
    private val moreNecessary by bind<TextView>(R_2.id.more_necessary)

    private val marksAndReviewsContainer by bind<LinearLayout>(R_2.id.marks_and_reviews_container)
    private val averageScore by bind<TextView>(R_2.id.average_score)
    private val reviewsContainer by bind<LinearLayout>(R_2.id.reviews_container)
    private val reviewsView by bind<TextView>(R_2.id.reviews)

    override fun getLayoutId() = R_2.layout.screen_description

    override fun bindView(view: View) {
        // The flow layout manager, aligned left, wraps chips onto new rows instead of scrolling a
        // single line.
        moreTags.adapter = tagsAdapter

        moreTags.layoutManager = FlowLayoutManager().apply {
            alignment = Alignment.LEFT
            setAutoMeasureEnabled(true)
        }
    }

    fun showTags(list: List<ComponentData>) {
        moreTags.visibility = View.VISIBLE
        tagsAdapter.set(list)
    }

    fun hideTags() {
        moreTags.visibility = View.GONE
    }

    fun showDescription(description: String) {
        descriptionContainer.visibility = View.VISIBLE
        // The callback passed to toMarkDown calls presenter.back(); this view does not decide when
        // it runs.
        moreDescription.toMarkDown(description) {
            presenter.back()
        }
    }

    fun hideDescription() {
        descriptionContainer.visibility = View.GONE
    }

    fun showTakeTo(text: String) {
        moreTakeTo.visibility = View.VISIBLE
        moreTakeTo.text = text
    }

    fun hideTakeTo() {
        moreTakeTo.visibility = View.GONE
    }

    fun setTitleHeader() {
        // Sets fixed text, so the title does not depend on any program data.
        moreTitle.text = context.getText(R_2.string.lj_about_journey_title_text)
    }

    fun showMayEarnPoints(text: String) {
        moreRewards.visibility = View.VISIBLE
        moreRewards.text = text
    }

    fun hideMayEarnPoints() {
        moreRewards.visibility = View.GONE
    }

    fun showOffline() {
        moreOffline.visibility = View.VISIBLE
    }

    fun hideOffline() {
        moreOffline.visibility = View.GONE
    }

    fun showNecessarity() {
        moreNecessary.visibility = View.VISIBLE
    }

    fun hideNecessarity() {
        moreNecessary.visibility = View.GONE
    }

    fun showAwerageScore(score: String) {
        marksAndReviewsContainer.visibility = View.VISIBLE

        averageScore.visibility = View.VISIBLE
        // Swaps every dot for a comma to show a decimal comma, e.g. "4.5" becomes "4,5".
        averageScore.text = score.replace(".", ",")
    }

    fun showReviewsCount(reviews: Int) {
        marksAndReviewsContainer.visibility = View.VISIBLE

        reviewsContainer.visibility = View.VISIBLE

        // This is an assignment, not a bitwise or, so underline becomes the only paint flag on
        // this TextView.
        reviewsView.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        // reviews both picks the plural form and fills the number into it, so 3 gives the form for
        // three with "3" inserted.
        reviewsView.text =
            context.quantityString(R_2.plurals.common_review_d_ratings_text, reviews, reviews)
        // This replaces any listener from setChangeMark, and Android's setOnClickListener also
        // makes the view clickable again, which undoes disableReviewsField if it ran earlier.
        reviewsView.setOnClickListener { presenter.onReviewsClick() }
    }

    fun setUserHasReview() {
        // Puts the filled star at the start of the score text; the zeros leave the other sides
        // empty.
        averageScore.setCompoundDrawablesWithIntrinsicBounds(
            R_2.drawable.ic_star_small_filled,
            0,
            0,
            0
        )
    }

    fun setChangeMark() {
        marksAndReviewsContainer.visibility = View.VISIBLE

        reviewsContainer.visibility = View.VISIBLE

        reviewsView.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        reviewsView.text =
            context.getText(R_2.string.common_review_change_your_review_button)
        // This replaces the review-count click action, so later taps open change-mark rather than
        // the reviews list.
        reviewsView.setOnClickListener { presenter.onChangeMarkClick() }
    }

    fun hideReviewsCount() {
        // Hides only the inner row; the outer marks container stays visible for the score.
        reviewsContainer.visibility = View.GONE
    }

    fun disableReviewsField() {
        reviewsView.setTextColor(ContextCompat.getColor(context, R_2.color.headline_text))
        // Clicks stay disabled only until showReviewsCount or setChangeMark sets a new listener.
        reviewsView.isClickable = false
    }

    fun enableReviewsField() {
        reviewsView.setTextColor(ContextCompat.getColor(context, R_2.color.links))
        reviewsView.isClickable = true
    }

    fun showNoInternetWarning() {
        // Shown on root for the long duration; no section visibility changes.
        Notifier.notify(
            root,
            R_2.string.common_review_connect_to_internet_see_reviews_error,
            Notifier.Length.LONG
        )
    }
}
