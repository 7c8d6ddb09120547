/*
 * Locale screen for the interface language: it plugs the interface view model into the shared
 * locale screen and titles the toolbar once the base onCreate has run.
 */
package com.elberex.profile.screens.profile_settings.locale

import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.view.ElberexToolbar
import com.elberex.profile.R_2

internal class ChangeInterfaceLocaleScreen : ChangeLocaleScreen() {
    override val viewModel by viewModels<ChangeInterfaceLocaleViewModel>()

    override fun onCreate() {
        super.onCreate()

        root.findViewById<ElberexToolbar>(R_2.id.toolbar)
            .setTitle(context.getString(R_2.string.profile_setting_language_third_screen_interface_text))
    }
}
