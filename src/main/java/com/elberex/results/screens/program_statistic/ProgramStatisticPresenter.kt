/*
 * On every showing, loads the program named by the arguments through the interactor and fills the
 * view. An error, or no stored program, shows the connection error instead. The button passes the
 * same module, program and type to the router.
 */
package com.elberex.results.screens.program_statistic

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image
import com.elberex.core.services.repository.runCoroutine
import com.elberex.learningprograms.data.models.LearningItemModel
import com.elberex.results.ResultsAndroidRouter
import com.elberex.screens.types.base.presenter.Presenter
import javax.inject.Inject

/**
 * Shows a stored program's name, image, start and end dates and progress; the button opens the
 * program in its learning module.
 */
class ProgramStatisticPresenter @Inject constructor() :
    Presenter<ResultsAndroidRouter, ProgramStatisticView, ProgramStatisticInteractor, ProgramStatisticArguments>() {

    override fun showed() {
        super.showed()
        runCoroutine<LearningItemModel?> {
            execute { interactor.getProgram(arguments.moduleId, arguments.type, arguments.programId) }
            onError { view.showConnectionError() }
            onSuccess { program: LearningItemModel? -> program?.let { show(it) } ?: view.showConnectionError() }
        }
    }

    private fun show(program: LearningItemModel) {
        view.setName(program.name)
        view.setImage(program.image?.origin?.let { Image(ApiFile(it.url, it.size)) })
        // A time of zero or less counts as no date, so the view's no-date state is shown instead
        // of a date.
        if (program.progress.startTime > 0) view.setStartDate(program.progress.startTime.toLong()) else view.showNoStartDate()
        if (program.progress.endTime > 0) view.setEndDate(program.progress.endTime.toLong()) else view.showNoEndDate()
        // Progress times 100, cut to an integer, so 0.456 gives 45. The second argument is always
        // null here.
        view.setDeadline((program.progress.progress * 100).toInt(), null)
    }

    fun onGoToProgramClick() {
        router.startProgram(arguments.moduleId, arguments.programId, arguments.type)
    }
}
