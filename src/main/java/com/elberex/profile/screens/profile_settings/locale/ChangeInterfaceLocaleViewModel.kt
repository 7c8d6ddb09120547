package com.elberex.profile.screens.profile_settings.locale

import com.elberex.core.services.LocaleModel
import com.elberex.core.services.LocaleRepository
import com.elberex.profile.ProfileAnalyticService
import java.util.concurrent.CancellationException

/**
 * The interface language list of the profile settings: the languages the company offers; choosing
 * one stores it and applies it to the app's resources.
 */
internal class ChangeInterfaceLocaleViewModel(
    private val localeRepository: LocaleRepository,
    private val analyticService: ProfileAnalyticService
) : ChangeLocaleViewModel() {

    override suspend fun getLocales(): List<LocaleModel> {
        return localeRepository.interfaceLocaleList
    }

    override suspend fun setLocale(item: LocaleModel) {
        // Choosing the language already in use changes nothing.
        if (localeRepository.interfaceLanguage == item) throw CancellationException()
        localeRepository.interfaceLocale = item
        localeRepository.applyInterfaceLocale()
        analyticService.sendSettingsChangeLanguageInterfaceEvent()
    }
}
