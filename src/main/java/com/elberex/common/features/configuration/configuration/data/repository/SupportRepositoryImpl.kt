/*
 * On each call, reads the support block of the configuration ConfigurationManager currently holds
 * and maps it to a SupportModel. Nothing is cached, so a newly loaded configuration shows up on
 * the next call.
 */
package com.elberex.common.features.configuration.configuration.data.repository

import com.elberex.common.features.configuration.configuration_api.data.repository.SupportModel
import com.elberex.common.features.configuration.configuration_api.data.repository.SupportRepository
import com.elberex.core.services.configuration.ConfigurationManager

/** The support contacts of the current company's configuration; blank ones count as missing. */
internal class SupportRepositoryImpl(
    private val configurationManager: ConfigurationManager
) : SupportRepository {

    override suspend fun getSupport(): SupportModel {
        val support = configurationManager.configuration.support
        // takeIf turns empty or whitespace-only values into null, so " " counts as missing. A
        // missing support block makes all four fields null. mail and faq map to email and faqUrl.
        return SupportModel(
            phone = support?.phone?.takeIf { it.isNotBlank() },
            email = support?.mail?.takeIf { it.isNotBlank() },
            faqUrl = support?.faq?.takeIf { it.isNotBlank() },
            telegram = support?.telegram?.takeIf { it.isNotBlank() }
        )
    }
}
