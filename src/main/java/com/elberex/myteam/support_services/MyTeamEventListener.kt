/*
 * Reacts to app-wide events for the team module. The base manager receives the listener list
 * through getModuleEventListener. On a data drop, cached group data is cleared on the calling
 * thread. On a group change, or when the user is not a manager, a main-thread coroutine runs. It
 * may first refresh the user on IO, then clears the groups, shows a no-access message and returns
 * to team selection.
 */
package com.elberex.myteam.support_services

import com.elberex.common_utils.notification.Message
import com.elberex.core.app.BaseApp
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.CoreEvents
import com.elberex.core.module.ElberexModule
import com.elberex.core.new_support_services.SupportEventListenersManager
import com.elberex.core.showMessage
import com.elberex.myteam.MyTeamAndroidRouter
import com.elberex.myteam.MyTeamResources
import com.elberex.myteam.data.repository.TeamGroupRepository
import com.elberex.myteam.screens.team_select.TeamSelectScreen
import com.elberex.myteam_api.MyTeamFeatureApi
import com.elberex.user_api.data.UserRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class MyTeamEventListener(moduleId: Int): SupportEventListenersManager(moduleId) {

    /**
     * Launches run on the main dispatcher, so screen lookup, messages and navigation happen on the
     * UI thread.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main)

    /**
     * Репозиторий данных для групп.
     */
    private val teamGroupRepository: TeamGroupRepository by lazy {
        // Resolved from the app assembly on first use, so the assembly must be ready before the
        // first event arrives.
        BaseApp.getApplication().assembly.getInstance(TeamGroupRepository::class.java)
    }

    /**
     * Определяем слушатели событий приложения.
     */
    private val eventListeners: MutableList<AppEventListener> = mutableListOf(
        // Подписываемся на события.
        AppEventListener { event ->
            when (event) {
                // Сброс данных.
                is CoreEvents.DataDrop -> {
                    BaseApp.getApplication().assembly.getInstance(MyTeamFeatureApi::class.java)

                    // Очищаем данные.
                    teamGroupRepository.clear()
                }

                // При изменении группы.
                is CoreEvents.MyTeamSelectGroupEvent,
                is CoreEvents.UserIsNotManager -> {
                    coroutineScope.launch {
                        BaseApp.getApplication().assembly.getInstance(MyTeamFeatureApi::class.java)

                        if (event is CoreEvents.UserIsNotManager) {
                            // withContext suspends the coroutine until the user fetch finishes, so
                            // clearing and navigation wait for it.
                            withContext(Dispatchers.IO) {
                                // Отправляем запрос на получение данных пользователя.
                                BaseApp.getApplication().assembly
                                    .getInstance(UserRepository::class.java)
                                    .fetch(false)
                            }
                        }

                        // Очищаем данные.
                        teamGroupRepository.clear()

                        // Если находимся не на экране выбора.
                        val currentScreen = (BaseApp.getApplication().moduleManager.router.currentItem as? ElberexModule<*, *>)?.router?.let { it as? MyTeamAndroidRouter }

                        // A null router also passes this check, but then the safe calls below do
                        // nothing. When the selection screen is already shown, no message or
                        // navigation happens.
                        if (currentScreen?.currentScreen !is TeamSelectScreen) {
                            currentScreen?.currentScreen?.view?.showMessage(Message.Resource(MyTeamResources.string.common_team_error_no_access_text))

                            currentScreen?.navigate(MyTeamAndroidRouter.toSelectTeamScreen())
                        }
                    }
                }
            }
        },
    )

    /**
     * @return Слушатели событий приложения.
     */
    override fun getModuleEventListener(): List<AppEventListener> {
        // Returns the same mutable list on every call, so all callers share the single listener.
        return eventListeners
    }
}
