package com.elberex.common.features.configuration.configuration_api.usecase

import com.elberex.common_utils.usecase.UseCase
import com.elberex.core.services.configuration.data.ConfigurationBean

/** Loads the configuration of the company with the given id and makes it the current one. */
class GetConfigurationUseCase(
    private val repository: ConfigurationRepository
) : UseCase<Int, ConfigurationBean>() {

    override suspend fun execute(args: Int): ConfigurationBean = repository.getConfiguration(args)
}
