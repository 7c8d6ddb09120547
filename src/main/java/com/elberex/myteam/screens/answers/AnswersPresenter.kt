/*
 * Drives the answers list screen. It hides the placeholder and loads as soon as the view is
 * created. A load needs both arguments and a connection. It runs the interactor's request in a
 * coroutine, then takes only the answer rows, groups them by status and shows them. The reward
 * button is hidden when achievements are unavailable and on any failure. The floating button opens
 * the next screen for the same user and parent when online.
 */
package com.elberex.myteam.screens.answers

import com.elberex.core.data.ComponentData
import com.elberex.core.data.ListComponent
import com.elberex.core.services.repository.runCoroutine
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.screens.android.screen.list.ListPresenter

class AnswersPresenter : ListPresenter<MyTeamAndroidRouter, AnswersView, AnswersInteractor,
        AnswersArgument>() {

    override fun viewCreated() {
        super.viewCreated()

        view.hidePlaceholder()
        loadAnswers()
    }

    private fun loadAnswers() {
        // With no arguments, no request is made and the list is cleared.
        arguments ?: run {
            view.hidePlaceholder()
            view.setItems(emptyList())
            return
        }

        if (interactor.isOnline()) {
            val materialId = arguments.materialId
            val materialType = arguments.materialType

            runCoroutine<ComponentData> {
                execute {
                    interactor.getQuestions(materialType, materialId, arguments.userId, arguments.parentId)
                }
                onCompleted {
                    view.hidePlaceholder()
                }
                onSuccess { data ->
                    if (interactor.isAchievementsAvailable().not()) {
                        view.hideRewardButton()
                    }
                    // Header components such as the title and user name are not passed to the
                    // view. If the list component is missing, an empty list is grouped and shown.
                    view.setItems(interactor.splitByStatus((data.data[ListComponent::class.java] as? ListComponent)?.items.orEmpty()))
                }
                onError {
                    view.hideRewardButton()
                    view.showErrorToast()
                }
            }
        } else {
            // Being offline gives the same result as a failed request, without any network call.
            view.hideRewardButton()
            view.showErrorToast()
        }
    }

    /**
     * Connectivity is checked again at click time, so an offline click shows the error toast
     * instead of navigating.
     */
    fun onFabClick() {
        if (interactor.isOnline()) {
            router.startFabsScreen(arguments.userId, arguments.parentId)
        } else {
            view.showErrorToast()
        }
    }
}
