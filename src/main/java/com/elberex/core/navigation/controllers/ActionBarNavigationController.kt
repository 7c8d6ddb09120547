/*
 * Keeps the activity's toolbar, options menu, home icon, toolbar shadow and drawer lock in step
 * with the screen that navigation lands on. Both handle and reapplyToCurrentState pick a screen
 * and pass it to applyToolbar, which then updates the menu and title, the icon, the shadow and the
 * drawer, in that order. The home icon depends on the hasNew flag. While the last screen is shown,
 * a coroutine on the main dispatcher refreshes that flag from the repository.
 */
package com.elberex.core.navigation.controllers

import android.view.View
import com.elberex.core.R_2
import com.elberex.core.app.BaseApp
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.view.ToolbarControllerWithDrawable
import com.elberex.router.NavigationController
import com.elberex.router.navigation.Navigation
import com.elberex.router.navigation.NavigationKey
import com.elberex.router.navigation.NavigationState
import com.elberex.screens.Screen
import com.elberex.screens.android.app.activity.BaseModuleActivity
import com.elberex.screens.android.app.activity.ContainerActivity
import com.elberex.screens.android.view.ToolbarController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

class ActionBarNavigationController(private val activity: BaseModuleActivity) : NavigationController<Screen<*, *, *, *, *>> {

    /**
     * Fetched from the application assembly on first use, not when the controller is built.
     */
    private val isNewMenuProvider: IsNewEntityRepository by lazy {
        BaseApp.application.assembly.getInstance(IsNewEntityRepository::class.java)
    }

    private val toolbarController: ToolbarController by lazy {
        BaseApp.application.assembly.getInstance(ToolbarController::class.java)
    }


    /**
     * Both views are looked up once at construction, so they reflect the activity's layout as it
     * is at that moment.
     */
    private val toolbarShadow = activity.findViewById<View>(R_2.id.toolbar_shadow)
    private val toolbar = activity.findViewById<View>(R_2.id.toolbar)

    /**
     * Holds the last result of hasIsNew for updateHomeIcon and stays false until the first check
     * finishes.
     */
    private var hasNew = false

    private val coroutineScope = CoroutineScope(Dispatchers.Main)


    override fun handle(key: NavigationKey,
                        state: NavigationState<Screen<*, *, *, *, *>>,
                        navigation: Navigation<Screen<*, *, *, *, *>>): Boolean {
        // Forward-style keys take the screen from the incoming entry, while Back and
        // ReplaceOnContainer take it from the state's current node. A null screen on either path
        // skips every toolbar update.
        when (key) {
            NavigationKey.Replace,
            NavigationKey.NewRoot,
            NavigationKey.BackToMark,
            NavigationKey.Forward -> {
                navigation.entry?.item?.let { applyToolbar(it) }
            }
            NavigationKey.Back,
            NavigationKey.ReplaceOnContainer -> {
                state.currentNode?.data?.item?.let {
                    applyToolbar(it)
                }
            }
        }
        // The result is false for every key.
        return false
    }

    override fun reapplyToCurrentState(state: NavigationState<Screen<*, *, *, *, *>>) {
        state.currentNode?.data?.item?.let { applyToolbar(it) }
    }

    private fun updateToolbarIcon(screen: Screen<*, *, *, *, *>) {
        // On the last screen the menu icon is drawn at once with the cached flag and drawn again
        // after hasIsNew returns. A screen whose view is null or transparent leaves the icon
        // unchanged.
        if (activity.isLastScreen()) {
            updateHomeIcon()
            coroutineScope.launch {
                hasNew = isNewMenuProvider.hasIsNew()
                updateHomeIcon()
            }
        } else if (screen.view?.isTransparent() == false) {
            toolbarController.setBackIconToBackArrow()
            // Cancelling the scope's children stops any pending flag refresh, while the scope
            // stays active for later launches.
            coroutineScope.coroutineContext.cancelChildren()
        }
    }

    private fun applyToolbar(screen: Screen<*, *, *, *, *>) {
        // A null view counts as not transparent here, while a transparent screen keeps the menu
        // and title that are already set.
        if (screen.view?.isTransparent() != true) {
            handleMenuAndTitle(screen)
        }
        updateToolbarIcon(screen)
        updateShadow(screen)
        updateAccessDrawer()
    }

    /**
     * The menu id and controller are assigned before invalidateOptionsMenu, so the rebuilt menu
     * uses this screen's resource and controller.
     */
    private fun handleMenuAndTitle(screen: Screen<*, *, *, *, *>) {
        val screenView = screen.view
        screenView.setActionBar(activity.supportActionBar)
        activity.menuResourceId = screenView.menuResourceId
        activity.menuController = screenView

        activity.updateActionBarTitle()
        activity.invalidateOptionsMenu()
    }

    /**
     * If the screen's own layout has a view with the shadow's id, the activity's shadow is hidden.
     * Otherwise it mirrors the toolbar, so a GONE toolbar gives a GONE shadow.
     */
    private fun updateShadow(screen: Screen<*, *, *, *, *>) {
        screen.view.root.findViewById<View>(toolbarShadow.id)
            ?.let {
                toolbarShadow?.visibility = View.GONE
            } ?: run {
            toolbarShadow?.visibility = toolbar.visibility
        }
    }

    /**
     * Only a ContainerActivity is touched; its drawer is unlocked on the last screen and locked on
     * any other.
     */
    private fun updateAccessDrawer() {
        if (activity is ContainerActivity) {
            if (activity.isLastScreen()) {
                activity.unlockDrawer()
            } else {
                activity.lockDrawer()
            }
        }
    }

    /**
     * A controller that is not a ToolbarControllerWithDrawable gets no icon change.
     */
    private fun updateHomeIcon() {
        (toolbarController as? ToolbarControllerWithDrawable)?.setBackIconToMenu(hasNew)
    }
}
