/*
 * Locale screen for the content language: it plugs the content view model into the shared locale
 * screen and sets the toolbar title after the base onCreate.
 */
package com.elberex.profile.screens.profile_settings.locale

import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.view.ElberexToolbar
import com.elberex.profile.R_2

internal class ChangeContentLocaleScreen : ChangeLocaleScreen() {

    override val viewModel by viewModels<ChangeContentLocaleViewModel>()

    override fun onCreate() {
        super.onCreate()

        root.findViewById<ElberexToolbar>(R_2.id.toolbar)
            .setTitle(context.getString(R_2.string.profile_setting_language_third_screen_content_text))
    }
}
