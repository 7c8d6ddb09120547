package com.elberex.core.services.configuration.data

import java.io.Serializable

/**
 * The company the configuration belongs to.
 */
class ConfigurationCompanyBean(
    val id: Int?,
    val name: String?
) : Serializable
