package com.elberex.common.features.configuration.configuration_api.data

/**
 * A company portal the user has signed in to: the company id and the portal's domain.
 */
data class DomainItem(val id: Int, val name: String)
