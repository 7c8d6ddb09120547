/*
 * Shows or hides support-chat notifications depending on whether the screen that navigation is
 * heading to is a ContentScreen. handleNavigation works out the target screen from the key, the
 * state and the entry. It turns notifications off for content screens and on for anything else,
 * including a null target. reapplyToCurrentState applies the same rule to the current node's
 * screen.
 */
package com.elberex.core.navigation.controllers

import com.ixvator.support.chat_api.SupportChat
import com.elberex.core.app.BaseApp
import com.elberex.core.screens.screen_interfaces.ContentScreen
import com.elberex.router.navigation.Navigation
import com.elberex.router.navigation.NavigationKey
import com.elberex.router.navigation.NavigationOperator
import com.elberex.router.navigation.NavigationResult
import com.elberex.router.navigation.NavigationState
import com.elberex.screens.Screen

/**
 * Контроллер для управления уведомлениями в Intercom-чате при переходах между экранами.
 *
 * Этот контроллер предназначен для автоматического скрытия или отображения уведомлений чата,
 * в зависимости от типа экрана. Например, на экранах контента ([ContentScreen]) уведомления
 * чата скрываются.
 */
class IntercomAlertingController : NavigationOperator<Screen<*, *, *, *, *>> {

    /**
     * Resolved once when the controller is created.
     */
    private val intercomActionsProvider = BaseApp.application.assembly.getInstance(SupportChat::class.java)

    override fun handleNavigation(
        key: NavigationKey?,
        state: NavigationState<Screen<*, *, *, *, *>>?,
        navigation: Navigation<Screen<*, *, *, *, *>>?
    ): NavigationResult {
        val targetScreen = when (key) {
            // Back targets the current node's parent, the screen being returned to.
            NavigationKey.Back -> {
                state?.currentNode?.parent?.data?.item
            }
            NavigationKey.BackToMark -> {
                // If the current node carries a router, the search starts from that router's
                // current item node instead of the node itself.
                val router = state?.currentNode?.data?.router
                var currentNode = state?.currentNode
                if (router != null) {
                    currentNode = router.currentItemNode
                }

                // Walks up through parents until a node's mark equals the entry's mark or the
                // state reports the node empty. With marks A→B→C and entry mark A, it goes C, B, A
                // and returns A's screen.
                while (state?.isEmpty(currentNode) != true &&
                    navigation?.entry?.mark != currentNode?.data?.mark
                ) {
                    currentNode = currentNode?.parent
                }
                currentNode?.data?.item
            }
            else -> {
                // Every other key targets the incoming entry's screen.
                navigation?.entry?.item
            }
        }

        val isContentScreen = targetScreen is ContentScreen
        intercomActionsProvider.setShowNotifications(!isContentScreen)

        return NavigationResult.Ok
    }

    override fun reapplyToCurrentState(state: NavigationState<Screen<*, *, *, *, *>>) {
        val currentScreen = state.currentNode.data.item
        val isContentScreen = currentScreen is ContentScreen
        intercomActionsProvider.setShowNotifications(!isContentScreen)
    }

}
