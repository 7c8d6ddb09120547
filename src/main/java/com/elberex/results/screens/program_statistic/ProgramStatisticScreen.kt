package com.elberex.results.screens.program_statistic

import com.elberex.results.ResultsAndroidRouter
import com.elberex.screens.Screen
import javax.inject.Inject

/** A learning program's statistics: when it was started and finished, its progress and deadline. */
class ProgramStatisticScreen @Inject constructor(
    presenter: ProgramStatisticPresenter,
    interactor: ProgramStatisticInteractor
) : Screen<ResultsAndroidRouter, ProgramStatisticPresenter, ProgramStatisticView, ProgramStatisticInteractor, ProgramStatisticArguments>(
    presenter, ProgramStatisticView(), interactor
)
