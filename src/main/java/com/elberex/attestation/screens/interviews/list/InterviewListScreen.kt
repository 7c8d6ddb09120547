package com.elberex.attestation.screens.interviews.list

import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.attestation.screens.common.list.AttestationListPresenter
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import javax.inject.Inject

/**
 * The surveys tab of the evaluations screen: the surveys grouped by level.
 */
internal class InterviewListScreen @Inject constructor(
    presenter: AttestationListPresenter,
    view: InterviewListView,
    interactor: InterviewListInteractor
) : Screen<AttestationAndroidRouter, AttestationListPresenter, InterviewListView, InterviewListInteractor, ScreenArguments>(
    presenter, view, interactor
)
