/*
 * Declares the services that any implementer must supply to the learning programs feature: a
 * FeatureDependencies subtype with one accessor each for the user, complain, support and
 * configuration repositories and the update API service.
 */
package com.elberex.learningprograms

import com.elberex.common.features.configuration.configuration_api.data.repository.SupportRepository
import com.elberex.common.features.configuration.configuration_api.usecase.ConfigurationRepository
import com.elberex.complain_api.data.ComplainRepository
import com.elberex.feature_api.FeatureDependencies
import com.elberex.update_api.network.UpdateApiService
import com.elberex.user_api.data.UserRepository

interface ProgramsFeatureDependencies : FeatureDependencies {
    fun userRepository(): UserRepository

    fun complainRepository(): ComplainRepository

    fun updateApiService(): UpdateApiService

    fun supportRepository(): SupportRepository

    fun configurationRepository(): ConfigurationRepository
}
