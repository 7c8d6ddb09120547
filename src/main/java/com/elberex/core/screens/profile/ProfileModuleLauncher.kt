package com.elberex.core.screens.profile

/**
 * Opens screens of the profile module from anywhere in the app (notifications, snackbars).
 */
interface ProfileModuleLauncher {
    fun startDownloadsScreen()
    fun startFavoriteScreen()
}
