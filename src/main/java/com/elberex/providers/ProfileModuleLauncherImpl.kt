package com.elberex.providers

import com.elberex.core.app.BaseApp
import com.elberex.core.screens.profile.ProfileModuleLauncher
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.modules.ModuleManager
import com.elberex.profile.deeplinks.ProfileFormatter
import com.elberex.profile.deeplinks.ProfileFormatterArguments
import com.elberex.profile.deeplinks.ProfilePage

/**
 * Opens the profile's downloads or favourites page (info/downloads, info/favorites of the
 * "dashboard" module) on top of the current module. Does nothing when the company has no
 * dashboard module.
 */
class ProfileModuleLauncherImpl : ProfileModuleLauncher {

    override fun startDownloadsScreen() {
        open(ProfilePage.DOWNLOADS)
    }

    override fun startFavoriteScreen() {
        open(ProfilePage.FAVORITES)
    }

    private fun open(page: ProfilePage) {
        val moduleId = BaseApp.getApplication().assembly.getInstance<ConfigurationManager>()
            .getSupportModuleConfiguration("dashboard")?.id ?: return
        BaseApp.getApplication().assembly.getInstance<ModuleManager>().forward(
            ProfileFormatter().format(ProfileFormatterArguments(moduleId, ProfilePage.INFO, page))
        )
    }
}
