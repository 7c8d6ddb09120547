/*
 * Shows one learning item in fields filled from the view model's item flow. Each emitted model
 * sets the title, description, tags, deadline and reviews anew, hiding the parts it lacks. The
 * collector is started before content is requested with the current online state. The reviews line
 * navigates to the review list with flags taken from the item.
 */
package com.elberex.learningprograms.screens.more_about_screen

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.elberex.common_utils.navigation.Navigation
import com.elberex.commonresources.data.StatusMaterial
import com.elberex.core.app.BaseApp
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.gone
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.visible
import com.elberex.learning_programs.R_2
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.ui.DetailedDeadlineStringProvider
import com.elberex.screens.ScreenArguments
import kotlinx.coroutines.launch

/**
 * "More about" a track or a program: its description, tags, deadline and its ratings, which open
 * its reviews. Online the module is reloaded first; offline the stored item is shown.
 */
class MoreAboutScreen : ElberexScreen() {

    /**
     * parentId may be null. All four values are passed as they are to the view model's
     * getLearningItem.
     */
    class Arguments(
        val moduleId: Int,
        val id: Int,
        val contentType: String,
        val parentId: Int?
    ) : ScreenArguments

    private val viewModel: MoreAboutViewModel by viewModels()

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup) =
        layoutInflater.inflate(R_2.layout.screen_learning_more_about, container, false)

    override fun onCreate() {
        super.onCreate()
        // Without Arguments of this type, the inflated layout is left unfilled.
        val args = arguments as? Arguments ?: return
        val toolbar = root.findViewById<ElberexToolbar>(R_2.id.toolbar)
        val title = root.findViewById<TextView>(R_2.id.title)
        val description = root.findViewById<TextView>(R_2.id.description)
        val tags = root.findViewById<TextView>(R_2.id.tags)
        val deadline = root.findViewById<TextView>(R_2.id.deadline)
        val reviews = root.findViewById<TextView>(R_2.id.reviews)

        with(toolbar) {
            setNavigationIcon(R_2.drawable.ic_arrow_back)
            setNavigationOnClickListener { navigate(Navigation.Back()) }
        }

        val deadlineStringProvider = DetailedDeadlineStringProvider(
            context,
            BaseApp.getApplication().assembly.getInstance(ElberexTimeHandler::class.java)
        )
        // Collected in the screen's lifecycle scope. Every emission redraws all fields, so later
        // models replace earlier ones.
        lifeCycleScope.launch {
            viewModel.getLearningItem(args.moduleId, args.parentId, args.id, args.contentType).collect { model ->
                toolbar.title = model.item.name
                title.text = model.item.name
                description.text = model.item.description
                // Tag names are joined by ", ", so tags A and B give "A, B".
                if (model.item.tags.isEmpty()) tags.gone() else {
                    tags.visible()
                    tags.text = model.item.tags.joinToString(", ") { it.name }
                }
                val modelDeadline = model.deadline
                if (modelDeadline == null) deadline.gone() else {
                    deadline.visible()
                    deadline.text = deadlineStringProvider.getText(modelDeadline.status, modelDeadline.time)
                }
                val review = model.item.review
                // A missing review or a count of 0 hides the line. A count of 3 picks the plural
                // form for 3 and fills in 3.
                if (review == null || review.count == 0) reviews.gone() else {
                    reviews.visible()
                    reviews.text = context.resources.getQuantityString(R_2.plurals.common_review_d_ratings_text, review.count, review.count)
                    // The listener is set again on each emission, so a click uses the latest
                    // model.
                    reviews.setOnClickListener {
                        // The fifth argument is true when the item's status is SUCCESS or FAILURE.
                        // The last argument is true while the user has left no feedback.
                        navigate(LearningProgramsRouter.toReviewListScreen(
                            model.item.id, args.moduleId, args.contentType, review.count,
                            model.item.status.status in listOf(StatusMaterial.SUCCESS, StatusMaterial.FAILURE),
                            review.isFeedbackAvailable, review.isCommentEnabled, review.isAllowedViewFeedback,
                            !review.userHasFeedback
                        ))
                    }
                }
            }
        }
        // Requested after the collector is launched, with the online state read at this moment.
        viewModel.requestContent(viewModel.isOnline())
    }
}
