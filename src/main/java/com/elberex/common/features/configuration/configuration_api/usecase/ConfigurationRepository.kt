/*
 * Declares the configuration contract that use cases rely on. It covers loading a company
 * configuration and its modules, finding company ids and saved portals from a url, and reading
 * custom branding as one flat model.
 */
package com.elberex.common.features.configuration.configuration_api.usecase

import com.elberex.common.features.configuration.configuration_api.data.DomainItem
import com.elberex.commonresources.data.api.Image
import com.elberex.core.services.configuration.ConfigurationModule
import com.elberex.core.services.configuration.data.ConfigurationBean

interface ConfigurationRepository {

    /**
     * Throws when no configuration exists for id, or when the loaded one belongs to another
     * company.
     */
    suspend fun getConfiguration(id: Int): ConfigurationBean

    suspend fun getModuleList(): List<ConfigurationModule>

    /**
     * Reads the module without refreshing first, unlike getModuleList.
     */
    suspend fun getModule(id: Int): ConfigurationModule?

    suspend fun getCompanyIdByDomain(url: String): Int?

    /** The saved portal with the domain of [url], or null when it was never saved. */
    suspend fun findDomainByName(url: String): DomainItem?

    suspend fun getBranding(): BrandingModel?

    data class BrandingModel(
        val companyId: Int,
        val companyName: String,
        val useCustomBranding: Boolean,
        val domain: String,
        val textGreeting: String,
        val logoForToolbar: Image?,
        val sidebarImage: Image?,
        val authBackgroundImage: Image?,
        val logoWhite: Image?,
    )
}
