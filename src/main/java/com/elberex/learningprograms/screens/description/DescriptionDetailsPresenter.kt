/*
 * Reads one stored program by module and id once the view is created, keeps it, and shows or hides
 * each block of the about sheet from that program's fields. The two click handlers then use the
 * kept program to open other screens through the router. Until a program is found, both handlers
 * do nothing. Network state is read once at creation to enable the reviews field, and again on
 * each reviews click.
 */
package com.elberex.learningprograms.screens.description

import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.TagComponent
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.view.adapters.tags.ChipListener
import com.elberex.learningprograms.LearningProgramHelper
import com.elberex.learningprograms.LearningProgramsRouter
import com.elberex.learningprograms.data.db.providers.LearningProgramsCompoundProvider
import com.elberex.learningprograms.data.db.tables.LearningProgram
import com.elberex.learningprograms.services.LearningProgramStringProvider
import com.elberex.screens.types.base.interactor.Interactor
import com.elberex.screens.types.base.presenter.Presenter
import java.util.Locale
import javax.inject.Inject

/**
 * Fills the "about" sheet from the stored program: description, tags, the points it can give,
 * whether it is kept for offline use, whether it is required, its average mark and reviews.
 */
class DescriptionDetailsPresenter @Inject constructor() :
    Presenter<LearningProgramsRouter, DescriptionDetailsView, Interactor, DescriptionDetailsArguments>(), ChipListener {

    /**
     * The constructor takes no arguments, so every dependency is fetched from the application's
     * assembly when the presenter is built.
     */
    private val compoundProvider =
        BaseApp.getApplication().assembly.getInstance(LearningProgramsCompoundProvider::class.java)
    private val helper = BaseApp.getApplication().assembly.getInstance(LearningProgramHelper::class.java)
    private val stringProvider =
        BaseApp.getApplication().assembly.getInstance(LearningProgramStringProvider::class.java)
    private val networkStateProvider =
        BaseApp.getApplication().assembly.getInstance(NetworkStateProvider::class.java)

    private var program: LearningProgram? = null

    override fun viewCreated() {
        super.viewCreated()
        // When no stored program matches, the method returns before touching the view, so no block
        // is shown or hidden and the kept program stays null.
        val program = compoundProvider.getLearningProgramsByIds(arguments.programId, moduleId = arguments.moduleId)
            .firstOrNull() ?: return
        this.program = program
        view.setTitleHeader()
        if (program.description.isNotBlank()) view.showDescription(program.description) else view.hideDescription()
        if (program.tags.isEmpty()) view.hideTags() else view.showTags(program.tags.map { ComponentData { +TagComponent(it.name) } })
        if (program.maxPoints > 0) view.showMayEarnPoints(stringProvider.getCanEarnPointsText(program.maxPoints)) else view.hideMayEarnPoints()
        if (helper.hasOfflineMaterials(program)) view.showOffline() else view.hideOffline()
        if (program.isRequired) view.showNecessarity() else view.hideNecessarity()
        view.hideTakeTo()
        // The average mark and the reviews count only appear when there is at least one review.
        // With zero reviews only the reviews count is hidden, and the reviews field is neither
        // enabled nor disabled.
        if (program.feedbackCount > 0) {
            // Locale.US keeps a dot as the decimal separator whatever the device language, and one
            // decimal is shown, so an average of 4.26 becomes "4.3".
            view.showAwerageScore(String.format(Locale.US, "%.1f", program.feedbackAverageMark))
            view.showReviewsCount(program.feedbackCount)
            if (networkStateProvider.isConnected) view.enableReviewsField() else view.disableReviewsField()
        } else {
            view.hideReviewsCount()
        }
    }

    override fun onTagClick(tagData: ComponentData) = Unit

    fun onReviewsClick() {
        val program = program ?: return
        if (!networkStateProvider.isConnected) {
            view.showNoInternetWarning()
            return
        }
        // The program counts as finished only when its statistic status is "completed"; a program
        // with no statistic counts as not finished.
        router.startAssessmentsAndReviewsScreen(program.id, program.statistic?.status == "completed", program.isFeedbackAvaialable)
    }

    fun onChangeMarkClick() {
        val program = program ?: return
        // The rating editor starts from the program's average mark converted to Float, not from a
        // mark of the user's own.
        router.startEditRatingScreen(program.feedbackAverageMark.toFloat(), program.id, true)
    }
}
