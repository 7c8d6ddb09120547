/*
 * Lets the user give a star mark and, when feedback is allowed, a text comment for an entity, and
 * then sends it through the view model. Each change to the rating bar or text field recomputes the
 * mark caption and whether the send button is enabled. For an existing review, the screen asks the
 * view model to load it. A coroutine collects the view model's result flow: a loaded review
 * replaces the baseline values and the inputs, an error shows a connectivity message, and a send
 * success shows thanks and then navigates either to the review list or back.
 */
package com.elberex.learningprograms.screens.reviews.review_edit

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import com.elberex.common_utils.navigation.Navigation.Back
import com.elberex.common_utils.notification.Message
import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.view.ElberexButtonView
import com.elberex.core.gone
import com.elberex.core.hideKeyboard
import com.elberex.core.visible
import com.elberex.learning_programs.R_2
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.data.db.tables.ProgramReview
import com.elberex.learningprograms.screens.reviews.review_edit.EditReviewViewModel.Result
import com.elberex.learningprograms.services.LearningProgramStringProvider
import com.elberex.learningprograms.services.LearningProgramsAnalyitcService
import kotlinx.coroutines.launch

class EditReviewScreen : ElberexScreen() {

    private val viewModel: EditReviewViewModel by viewModels()

    private val analyticService =
        BaseApp.application.assembly.getInstance(LearningProgramsAnalyitcService::class.java)


    private val stringProvider =
        BaseApp.application.assembly.getInstance(LearningProgramStringProvider::class.java)

    /**
     * Resolved lazily on first read, which happens in onCreate when deciding whether a tap on the
     * root closes the screen.
     */
    private val isTablet by lazy {
        BaseApp.application.assembly.getNamedInstance(
                Boolean::class.java,
                IsTablet::class.java)
    }

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup) =
            layoutInflater.inflate(R_2.layout.screen_edit_rating, container, false)

    override fun onCreate() {
        super.onCreate()

        val reviewInput = root.findViewById<AppCompatEditText>(R_2.id.review_input)
        val ratingBar = root.findViewById<RatingBar>(R_2.id.rating_bar)
        val closeButton = root.findViewById<ImageView>(R_2.id.close_button)
        val markButton = root.findViewById<ElberexButtonView>(R_2.id.mark_button)
        val whoSeeText = root.findViewById<TextView>(R_2.id.who_see_text)
        val descriptionText = root.findViewById<TextView>(R_2.id.description_text)
        val whoSeeContainer = root.findViewById<ConstraintLayout>(R_2.id.who_see_container)
        // Without these arguments the screen returns before wiring any listener, so the button and
        // the caption never update.
        val arguments = arguments as? EditReviewArguments ?: return
        // Enable rule baseline: the button turns on when the review is new, the mark or comment
        // differs from the loaded values (1 and empty until loaded), and the mark is at least 1.
        var markForView = 1f
        var commentForView = ""
        // Set before the listeners are attached, so this initial value does not pass through
        // onMarkOrCommentChanged.
        ratingBar.rating = arguments.rating

        if (arguments.isFeedbackAvailable) {
            descriptionText.visible()
            reviewInput.visible()
            whoSeeContainer.visible()
        } else {
            descriptionText.gone()
            reviewInput.gone()
            whoSeeContainer.gone()
        }

        reviewInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Example: for an existing review loaded with mark 4 and comment "ok", typing
                // "okay" gives true because the comment differs, and deleting back to "ok" with
                // mark 4 gives false again.
                onMarkOrCommentChanged(ratingBar.rating, reviewInput.text.toString(),
                        (arguments.isNewReview
                                || markForView != ratingBar.rating
                                || commentForView != reviewInput.text.toString())
                                && ratingBar.rating >= ProgramReview.MIN_RATING)
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // Same rule as in the text watcher, so moving the mark below MIN_RATING disables sending,
        // even for a new review.
        ratingBar.setOnRatingBarChangeListener { ratingBar, rating, _ ->
            onMarkOrCommentChanged(rating, reviewInput.text.toString(),
                    (arguments.isNewReview
                            || markForView != ratingBar.rating
                            || commentForView != reviewInput.text.toString())
                            && ratingBar.rating >= ProgramReview.MIN_RATING)
        }

        // The analytics event depends on whether the field holds any text, even when the field is
        // hidden. The float rating is truncated with toInt before sending.
        markButton.setOnClickListener {
            if (reviewInput.text.isNullOrEmpty())
                analyticService.sendTrackRatingSendEvent() // отправлена только оценка
            else
                analyticService.sendTrackRatingSendCommentEvent() // отправлена оценка и комментарий
            viewModel.sendReview(arguments.entityId, arguments.contentType, ratingBar.rating.toInt(),
                    reviewInput.text.toString())
        }

        whoSeeText.text = if (arguments.isAnotherUserFeedbackAvailable) stringProvider.allUsersWillSeeText else stringProvider.onlyAdminWillSeeText

        closeButton.setOnClickListener {
            root.hideKeyboard()
            navigate(Back())
        }

        // On tablets a tap on the root view also hides the keyboard and goes back, like the close
        // button.
        if (isTablet) {
            root.setOnClickListener {
                root.hideKeyboard()
                navigate(Back())
            }
        }

        // Only existing reviews are fetched, and their values reach the inputs through the Success
        // branch below.
        if (!arguments.isNewReview)
            viewModel.getReviewData(arguments.entityId, arguments.contentType,
                    arguments.isAnotherUserFeedbackAvailable)

        // Holds the loaded review's mark and is compared on SendSuccess to decide whether to log
        // an edit event. It stays 0 for a new review, so any nonzero sent mark logs one.
        var prevValue = 0
        // The collector starts after the listeners are attached, so values it writes into the
        // inputs run through them.
        lifeCycleScope.launch {
            viewModel.dataFlow.collect {
                when (it) {
                    is Result.Error -> showMessage(CommonMessage.error(it.t) {
                        Message.Resource(R_2.string.common_review_connect_to_internet_to_leave_review_text)
                    })
                    is Result.Loading -> {}
                    is Result.Success -> {
                        // The baseline is updated before the inputs. The listeners fired by
                        // setting the rating and then the text therefore compare against the
                        // loaded values, and for an existing review they leave the button
                        // disabled.
                        markForView = it.data.mark.toFloat()
                        commentForView = it.data.comment ?: ""
                        ratingBar.rating = it.data.mark.toFloat()
                        prevValue = it.data.mark
                        reviewInput.setText(it.data.comment ?: "")
                    }
                    is Result.SendSuccess -> {
                        root.hideKeyboard()
                        showThankYouToast()

                        if (prevValue != ratingBar.rating.toInt())
                            analyticService.sendTrackRatingEditEvent() // отправлена редактированная оценка

                        // The review list opens only for a new review that other users can see,
                        // once the count from the arguments reaches MIN_REVIEW_COUNT. Otherwise
                        // the screen just goes back.
                        if (arguments.reviewCount >= ProgramReview.MIN_REVIEW_COUNT && arguments.isAnotherUserFeedbackAvailable && arguments.isNewReview)
                            navigate(LearningProgramsRouter.toReviewListScreen(arguments.entityId, arguments.moduleId,
                                    arguments.contentType,
                                    arguments.reviewCount, arguments.isFinishedEntity, arguments.isFeedbackAvailable,
                                    arguments.isFeedbackCommentAvailable, arguments.isAnotherUserFeedbackAvailable,
                                    arguments.isNewReview))
                        else
                            navigate(Back())
                    }
                }
            }
        }
    }

    fun showThankYouToast() {
        showMessage(Message.Text(context.getString(R_2.string.common_review_thank_for_review_text)))
    }

    /**
     * The arguments check repeats the guard in onCreate, and the views are looked up again on each
     * call.
     */
    fun onMarkOrCommentChanged(mark: Float, comment: String, isEnableBtn: Boolean) {
        if (arguments is EditReviewArguments) {
            val markText = root.findViewById<TextView>(R_2.id.mark_text)
            val markButton = root.findViewById<View>(R_2.id.mark_button)

            markText.text = getMarkLocalizeText(mark)
            markButton.isEnabled = isEnableBtn
        }
    }

    /**
     * Only exact whole ratings from 1 to 5 get a caption. Any other value, such as 0 or a half
     * step like 3.5, gives an empty string.
     */
    private fun getMarkLocalizeText(rating: Float) =
            when (rating) {
                1f -> stringProvider.reviewTerribleText
                2f -> stringProvider.reviewBadText
                3f -> stringProvider.reviewOKText
                4f -> stringProvider.reviewGoodText
                5f -> stringProvider.reviewGreatText
                else -> ""
            }
}
