package com.elberex.common.features.configuration.configuration_api.data.repository

/**
 * The company's support channels; each may be missing.
 */
data class SupportModel(
    val phone: String?,
    val email: String?,
    val faqUrl: String?,
    val telegram: String?
)
