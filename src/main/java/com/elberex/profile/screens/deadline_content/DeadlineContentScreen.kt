package com.elberex.profile.screens.deadline_content

import com.elberex.profile.ProfileAndroidRouter
import javax.inject.Inject
import com.elberex.screens.Screen

/** "Content with a passing date": the widget's items, filterable by module. */
internal class DeadlineContentScreen @Inject constructor(
    presenter: DeadlineContentPresenter,
    view: DeadlineContentView,
    interactor: DeadlineContentInteractor
) : Screen<ProfileAndroidRouter, DeadlineContentPresenter, DeadlineContentView, DeadlineContentInteractor, DeadlineContentArguments>(presenter, view, interactor)
