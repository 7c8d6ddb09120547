package com.elberex.tasks.screens.history_task_detalization

import com.elberex.screens.Screen
import com.elberex.tasks.TasksRouter
import javax.inject.Inject

/**
 * The details of a sent answer: its status, the reviewer's verdict, the fields and their
 * comments; an answer sent back can be reworked from here.
 */
class HistoryTaskDetalizationScreen @Inject constructor(
    presenter: HistoryTaskDetailsPresenter,
    view: HistoryTaskDetailsView,
    interactor: HistoryTaskDetailsInteractor
) : Screen<TasksRouter, HistoryTaskDetailsPresenter, HistoryTaskDetailsView, HistoryTaskDetailsInteractor, HistoryTaskDetalizationArguments>(presenter, view, interactor)
