package com.elberex.core.module.operators

import com.elberex.modules.Module
import com.elberex.router.navigation.Navigation
import com.elberex.router.navigation.NavigationKey
import com.elberex.router.navigation.NavigationOperator
import com.elberex.router.navigation.NavigationResult
import com.elberex.router.navigation.NavigationState
import com.elberex.screens.ScreenModule
import android.view.View

/**
 * Keeps only the current module's view container visible: the one navigated to is shown, the
 * others are hidden.
 */
class ModuleContainerVisibilityNavigationOperator : NavigationOperator<Module> {

    override fun handleNavigation(
        key: NavigationKey?,
        state: NavigationState<Module>?,
        navigation: Navigation<Module>?
    ): NavigationResult = NavigationResult.Ok

    override fun afterNavigation(key: NavigationKey?, state: NavigationState<Module>?, navigation: Navigation<Module>?) {
        state?.let { reapplyToCurrentState(it) }
    }

    override fun reapplyToCurrentState(state: NavigationState<Module>?) {
        val current = state?.currentNode?.data?.item
        var node = state?.currentNode
        while (node != null) {
            (node.data?.item as? ScreenModule<*, *>)?.moduleViewContainer?.visibility =
                if (node.data?.item === current) View.VISIBLE else View.GONE
            node = node.parent
        }
    }
}
