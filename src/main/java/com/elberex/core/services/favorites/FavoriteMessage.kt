/*
 * Defines the favorites notices as Message resources with the same strings as the snackbars. Added
 * carries a "go to" action that looks up the launcher and opens the favorites screen on tap.
 */
package com.elberex.core.services.favorites

import com.elberex.common_utils.notification.Message
import com.elberex.core.R_2
import com.elberex.core.app.BaseApp
import com.elberex.core.screens.profile.ProfileModuleLauncher

class FavoriteMessage {
    class Added : Message.Resource(R_2.string.common_added_to_favorites_alert,
        Message.Action.Resource(R_2.string.common_go_to_link_button) {
            BaseApp.getApplication().assembly.getInstance(ProfileModuleLauncher::class.java)
                .startFavoriteScreen()
        })

    class Removed : Message.Resource(R_2.string.common_removed_from_favorites_alert)

}
