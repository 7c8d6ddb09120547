package com.elberex.core.features.locale.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.services.LocaleModel
import com.elberex.core.services.LocaleRepository

/**
 * The content language to load content in: the chosen one; with none chosen, the only one
 * offered; otherwise the user has to choose ([ContentLanguageNotExistsThrowable]).
 */
class GetContentLocaleUseCase(private val repository: LocaleRepository) : UseCase<Unit, LocaleModel>() {
    override suspend fun execute(args: Unit): LocaleModel {
        val offered = repository.contentLocales
        repository.contentLocale?.takeIf { it in offered }?.let { return it }
        if (offered.size == 1) return offered.first()
        throw ContentLanguageNotExistsThrowable(offered)
    }
}
