package com.elberex.attestation.screens.tests.list

import com.elberex.attestation.AttestationAndroidRouter
import com.elberex.attestation.screens.common.list.AttestationListPresenter
import com.elberex.screens.Screen
import com.elberex.screens.ScreenArguments
import javax.inject.Inject

/**
 * The tests tab of the evaluations screen: the tests grouped by level.
 */
internal class TestsListScreen @Inject constructor(
    presenter: AttestationListPresenter,
    view: TestListView,
    interactor: TestListInteractor
) : Screen<AttestationAndroidRouter, AttestationListPresenter, TestListView, TestListInteractor, ScreenArguments>(
    presenter, view, interactor
)
