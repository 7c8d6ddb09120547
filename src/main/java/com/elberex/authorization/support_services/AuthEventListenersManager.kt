/*
 * Adds one listener to the listeners the superclass supplies, and that listener reacts to two core
 * events. On Logout it blanks the stored access and refresh tokens and stops the video conference.
 * On DataDrop it clears profile, download and deleted-material data, the license config and the
 * user settings. Each dependency is looked up in the application assembly when an event arrives,
 * not held as a field.
 */
package com.elberex.authorization.support_services

import com.elberex.conference_api.VideoConferenceProvider
import com.elberex.core.app.BaseApp
import com.elberex.core.data.db.DeleteMaterialProvider
import com.elberex.core.data.db.DownloadsProvider
import com.elberex.core.data.db.ProfileDataProvider
import com.elberex.core.events.AppEvent
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.CoreEvents
import com.elberex.core.new_support_services.SupportEventListenersManager
import com.elberex.core.services.auth.AuthStorage
import com.elberex.core.services.auth.LicenseStorage
import com.elberex.core.services.auth.UserSettingsStorage
import kotlinx.coroutines.runBlocking

class AuthEventListenersManager(moduleId: Int) : SupportEventListenersManager(moduleId) {

    override fun getModuleEventListener(): MutableList<AppEventListener> {
        // The superclass list is extended in place, so its listeners keep their order and
        // LogoutListener is added last.
        val listeners = super.getModuleEventListener()
        listeners.add(LogoutListener())
        return listeners
    }

    inner class LogoutListener : AppEventListener {

        override fun onEvent(event: AppEvent) {
            // The two checks are separate ifs, and an event of any other type passes through
            // untouched.
            if (event is CoreEvents.Logout) {
                BaseApp.application.assembly.getInstance(AuthStorage::class.java)
                    .apply {
                        accessToken = ""
                        refreshToken = ""
                    }

                BaseApp.application.assembly
                    .getInstance(VideoConferenceProvider::class.java)
                    .videoConference
                    .stopWork()

            }

            // The drops run in this fixed order, so an exception from one provider skips every
            // step after it.
            if (event is CoreEvents.DataDrop) {
                BaseApp.application.assembly.getInstance(ProfileDataProvider::class.java)
                    .dropData()
                BaseApp.application.assembly.getInstance(DownloadsProvider::class.java)
                    .dropData()
                BaseApp.application.assembly.getInstance(DeleteMaterialProvider::class.java)
                    .dropData()
                BaseApp.application.assembly.getInstance(LicenseStorage::class.java)
                    .deleteConfig()
                BaseApp.application.assembly.getInstance(UserSettingsStorage::class.java)
                    .deleteSettings()
                runBlocking {
                }
            }
        }
    }
}
