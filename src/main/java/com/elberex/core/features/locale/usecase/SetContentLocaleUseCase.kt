package com.elberex.core.features.locale.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.services.LocaleModel
import com.elberex.core.services.LocaleRepository

/**
 * Keeps the content language the user chose.
 */
class SetContentLocaleUseCase(private val repository: LocaleRepository) : UseCase<LocaleModel, Unit>() {
    override suspend fun execute(args: LocaleModel) {
        repository.contentLocale = args
    }
}
