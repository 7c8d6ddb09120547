package com.elberex.common.features.configuration.configuration_api.data.repository

/**
 * The company's support contacts from its configuration, for the screens that offer a way to
 * support.
 */
interface SupportRepository {

    suspend fun getSupport(): SupportModel
}
