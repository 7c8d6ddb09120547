package com.elberex.core.navigation.controllers

import com.elberex.core.navigation.BlockingMessageShowListener
import com.elberex.router.NavigationController
import com.elberex.router.navigation.Navigation
import com.elberex.router.navigation.NavigationKey
import com.elberex.router.navigation.NavigationState

/**
 * After each navigation (of modules or of screens) shows a stored blocking message, unless a
 * link is being opened right now: the message then waits for the link's screens.
 */
class BlockingMessageShowingModuleController<T>(
    private val listener: BlockingMessageShowListener? = null
) : NavigationController<T> {

    private val deeplinkProcessing by lazy(LazyInjectDeeplinkProcessing)
    private val storage by lazy(LazyInjectBlockingMessageDataStorage)

    override fun handle(key: NavigationKey?, state: NavigationState<T>?, navigation: Navigation<T>?): Boolean {
        show()
        return false
    }

    override fun reapplyToCurrentState(state: NavigationState<T>?) {}

    private fun show() {
        if (deeplinkProcessing.isProcessing()) return
        if (storage.hasBlockingMessage()) listener?.startBlockingMessageScreen()
    }
}
