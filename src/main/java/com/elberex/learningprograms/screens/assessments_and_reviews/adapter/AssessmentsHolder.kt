/*
 * Fills the ratings header. It first decides which of three action panels to show from the
 * program's state, then shows the average score, the rating count and one bar per star level.
 * Rating changes and the change button are forwarded to the presenter, to give a new rating or
 * open the edit-rating screen.
 */
package com.elberex.learningprograms.screens.assessments_and_reviews.adapter

import android.view.View
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.elberex.core.view.ElberexButtonView
import com.elberex.learning_programs.R_2
import com.elberex.learningprograms.data.api.response.FeedbackAndMeta
import com.elberex.learningprograms.screens.assessments_and_reviews.AssessmentsAndReviewsPresenter
import com.elberex.screens.android.screen.list.ScreenViewHolder

class AssessmentsHolder(view: View, presenter: AssessmentsAndReviewsPresenter) : ScreenViewHolder<FeedbackAndMeta, AssessmentsAndReviewsPresenter>(view,presenter) {

    private val changeAction: ConstraintLayout by lazy { itemView.findViewById(R_2.id.change_action) }
    private val warningAction: ConstraintLayout by lazy { itemView.findViewById(R_2.id.warning_action) }
    private val assessmentAction: ConstraintLayout by lazy { itemView.findViewById(R_2.id.assessment_action) }

    private val assessmentRatingBar: RatingBar by lazy { itemView.findViewById(R_2.id.assessment_rating_bar) }
    private val changeAssessment: ElberexButtonView by lazy { itemView.findViewById(R_2.id.change_assessment) }


    private val average: TextView by lazy { itemView.findViewById(R_2.id.average) }
    private val count: TextView by lazy { itemView.findViewById(R_2.id.count) }

    private val ratingAverage: RatingBar by lazy { itemView.findViewById(R_2.id.rating_average) }
    private val ratingFive: ProgressBar by lazy { itemView.findViewById(R_2.id.rating_five) }
    private val ratingFour: ProgressBar by lazy { itemView.findViewById(R_2.id.rating_four) }
    private val ratingThree: ProgressBar by lazy { itemView.findViewById(R_2.id.rating_three) }
    private val ratingTwo: ProgressBar by lazy { itemView.findViewById(R_2.id.rating_two) }
    private val ratingOne: ProgressBar by lazy { itemView.findViewById(R_2.id.rating_one) }



    /**
     * The three visibility branches never overlap: the first and third differ on isUserCommented,
     * and the second needs the program not passed. When none applies, for example a passed program
     * with feedback unavailable and no comment, the panels keep whatever visibility they had.
     */
    override fun refreshState(actualData: FeedbackAndMeta) {
        if(actualData.programMeta.isPassedProgram() && actualData.programMeta.isFeedbackAvailable() && !actualData.programMeta.isUserCommented()){
            changeAction.visibility = View.GONE
            warningAction.visibility = View.GONE
            assessmentAction.visibility = View.VISIBLE
            // Every change on this bar is passed straight to the presenter as the new float
            // rating.
            assessmentRatingBar.setOnRatingBarChangeListener { ratingBar, rating, fromUser ->
                presenter.onRatingChanged(rating)
            }
        }
        if(!actualData.programMeta.isPassedProgram() && actualData.programMeta.isFeedbackAvailable()){
            changeAction.visibility = View.GONE
            warningAction.visibility = View.VISIBLE
            assessmentAction.visibility = View.GONE
        }
        // A passed program the user already rated shows only the change panel; isFeedbackAvailable
        // is not checked here.
        if(actualData.programMeta.isPassedProgram() && actualData.programMeta.isUserCommented()){
            changeAction.visibility = View.VISIBLE
            warningAction.visibility = View.GONE
            assessmentAction.visibility = View.GONE
            changeAssessment.setOnClickListener {
                presenter.openEditRatingScreen()
            }
        }
        // One decimal with a comma separator; for example, an average of 3.84 is shown as 3,8.
        average.text = String.format("%.1f", actualData.feedbackMeta.average).replace(".", ",")
        // The plural form and the number shown both come from feedbackMeta.count.
        count.text = String.format(itemView.context.resources.getQuantityString(
            R_2.plurals.common_review_d_ratings_text, actualData.feedbackMeta.count),actualData.feedbackMeta.count)

        ratingAverage.rating = actualData.feedbackMeta.average
        // Share of each star rating, in percent of all ratings
        ratingFive.progress = (actualData.feedbackMeta.allocation[4].count*100f/actualData.feedbackMeta.count).toInt()
        ratingFour.progress = (actualData.feedbackMeta.allocation[3].count*100f/actualData.feedbackMeta.count).toInt()
        ratingThree.progress = (actualData.feedbackMeta.allocation[2].count*100f/actualData.feedbackMeta.count).toInt()
        ratingTwo.progress = (actualData.feedbackMeta.allocation[1].count*100f/actualData.feedbackMeta.count).toInt()
        ratingOne.progress = (actualData.feedbackMeta.allocation[0].count*100f/actualData.feedbackMeta.count).toInt()
    }
}
