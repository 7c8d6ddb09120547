/*
 * Runs the screen's logic for one sent answer. When the view is created, it asks the server to
 * clear the answer's new mark, then loads the details through the interactor and keeps them, so
 * later taps can read the task id and the status. File taps open the file link through the router,
 * with the token added.
 */
package com.elberex.tasks.screens.history_task_detalization

import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.IndicatorComponent
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.parser.Url
import com.elberex.core.services.repository.runCoroutine
import com.elberex.core.showMessage
import com.elberex.screens.types.base.presenter.Presenter
import com.elberex.tasks.TasksRouter
import com.elberex.tasks.services.TasksApiService
import javax.inject.Inject

/**
 * Loads the answer's details, clears its "new" mark on the server, opens its files and starts its
 * rework when it was sent back.
 */
class HistoryTaskDetailsPresenter @Inject constructor() :
    Presenter<TasksRouter, HistoryTaskDetailsView, HistoryTaskDetailsInteractor, HistoryTaskDetalizationArguments>(),
    OnComponentClickListener {

    private val apiService: TasksApiService by lazy {
        BaseApp.getApplication().assembly.getInstance(TasksApiService::class.java)
    }
    /**
     * The last loaded details; it stays null until load succeeds, and until then onImproveClick
     * does nothing.
     */
    private var details: ComponentData? = null

    override fun viewCreated() {
        super.viewCreated()
        load()
    }

    fun load() {
        val answerId = arguments?.answerId ?: return
        runCoroutine<ComponentData> {
            execute {
                // A failure to clear the mark is swallowed, so the details still load.
                runCatching { apiService.clearIsNewAnswers(answerId) }
                interactor.getDetails(answerId)
            }
            onSuccess { data, _ ->
                details = data
                view.setData(data)
            }
            onError {
                view.showMessage(CommonMessage.error(it))
                // Shows the error message and empties the field list.
                view.showError()
            }
        }
    }

    /** Reworks the answer: the task's process screen with this answer. */
    fun onImproveClick() {
        val data = details ?: return
        val taskId = data[IdComponent::class.java]?.id ?: return
        // Only an answer with status rejected can be reworked; that is the same status for which
        // the view shows the improve button.
        if (data[IndicatorComponent::class.java]?.status == "rejected") {
            router.startTaskProcessScreenFromAnswersDetails(taskId, arguments?.answerId)
        }
    }

    override fun onComponentClick(item: ComponentData, argument: String?) {
        if (argument == "action_open_file") {
            val url = item[DescriptionComponent::class.java]?.description ?: return
            val token = arguments?.fileToken.orEmpty()
            // With token abc, the file link gets a token=abc query; an empty token leaves the link
            // as it is.
            router.navigate(Navigation.Url(if (token.isEmpty()) url else Url(url).addQuery("token", token).stringUrl))
        }
    }
}
