/*
 * Loads the grouped answers through the interactor when the view is created and on each refresh,
 * then passes them to the view. Being offline or a failed request shows the connection error
 * notice instead.
 */
package com.elberex.myteam.screens.program_test_answers

import com.elberex.core.data.ComponentData
import com.elberex.core.services.repository.runCoroutine
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.screens.android.screen.list.ListPresenter

/**
 * An employee's answers to one test of a learning program, grouped by whether they are right.
 */
class ProgramTestAnswersPresenter :
    ListPresenter<MyTeamAndroidRouter, ProgramTestAnswersView, ProgramTestAnswersInteractor, ProgramTestAnswersArg>() {

    override fun viewCreated() {
        super.viewCreated()
        load()
    }

    override fun onRefresh() {
        load()
    }

    private fun load() {
        // Without screen arguments no request is made and the list is left as it is.
        val arguments = arguments ?: return
        if (!interactor.isOnline()) {
            view.showConnectionError()
            return
        }
        runCoroutine<List<ComponentData>> {
            execute {
                interactor.getAnswers(arguments.userId, arguments.programId, arguments.materialId, arguments.parentId)
            }
            onSuccess { groups -> view.setItems(groups) }
            onError { view.showConnectionError() }
        }
    }
}
