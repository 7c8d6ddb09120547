package com.elberex.core.screens.support_chooser

/**
 * Opens the support chat of the messages module.
 */
fun interface MessagesModuleLauncher {
    fun startSupport()
}
