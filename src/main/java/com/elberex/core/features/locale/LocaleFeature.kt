package com.elberex.core.features.locale

import android.content.Context
import com.elberex.core.features.locale.usecase.GetContentLocaleUseCase
import com.elberex.core.features.locale.usecase.SetContentLocaleUseCase
import com.elberex.core.services.LocaleRepository
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.feather.Provides
import com.elberex.keyvaluestore.KeyValueStore
import com.elberex.screens.assembly.DependencyContainer
import javax.inject.Singleton

/**
 * The languages feature: its repository and use cases for the app's assembly.
 */
object LocaleFeature : DependencyContainer {

    @Provides
    @Singleton
    fun localeRepository(
        context: Context,
        configurationManager: ConfigurationManager,
        store: KeyValueStore
    ): LocaleRepository = LocaleRepositoryImpl(context, configurationManager, store)

    @Provides
    fun getContentLocaleUseCase(repository: LocaleRepository) = GetContentLocaleUseCase(repository)

    @Provides
    fun setContentLocaleUseCase(repository: LocaleRepository) = SetContentLocaleUseCase(repository)
}
