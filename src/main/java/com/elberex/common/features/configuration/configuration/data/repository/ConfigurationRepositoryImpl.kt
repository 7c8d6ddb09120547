/*
 * Implements the configuration repository on top of a configuration manager, and keeps portal
 * domains in a domain repository. getConfiguration refreshes the manager, then checks that the
 * loaded configuration matches the requested id. It then saves that configuration's branding
 * domain so findDomainByName can match it later. The other reads use the manager's current
 * configuration, so they reflect whichever company was loaded last.
 */
package com.elberex.common.features.configuration.configuration.data.repository

import com.elberex.common.features.configuration.configuration_api.data.DomainItem
import com.elberex.common.features.configuration.configuration_api.data.repository.DomainRepository
import com.elberex.common.features.configuration.configuration_api.usecase.ConfigurationRepository
import com.elberex.core.di.CompanyIdProvider
import com.elberex.core.services.CodeException
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.configuration.ConfigurationModule
import com.elberex.core.services.configuration.data.ConfigurationBean
import com.elberex.core.toBoolean
import kotlinx.coroutines.CancellationException

internal class ConfigurationRepositoryImpl(
    private val configurationManager: ConfigurationManager,
    private val domainRepository: DomainRepository,
) : ConfigurationRepository {

    override suspend fun getConfiguration(id: Int): ConfigurationBean {
        try {
            // If a refresh fails and the error is swallowed, execution still reaches the presence
            // check, so a configuration stored earlier for id can still be returned.
            configurationManager.updateConfiguration(id)
        } catch (throwable: Throwable) {
            // Only CodeException and cancellation are propagated; other update failures are ignored
            if (throwable is CodeException || throwable is CancellationException) {
                throw throwable
            }
        }

        // This check and the one below both throw IllegalStateException through error().
        if (!configurationManager.hasConfiguration(id)) {
            error("configuration does not exists")
        }

        val configuration = configurationManager.configuration

        // Guards against returning another company's data, e.g. asking for 7 while 3 is the
        // selected configuration.
        if (configuration.companyId != id) {
            error("configuration with id $id not selected")
        }

        // A domain is saved only when both companyId and domain are non-null; findDomainByName
        // later searches these saved entries.
        configuration.branding?.let {
            val companyId = it.companyId
            if (companyId != null) {
                val domain = it.domain
                if (domain != null) {
                    domainRepository.addDomain(DomainItem(companyId, domain))
                }
            }
        }

        return configuration
    }

    override suspend fun getModuleList(): List<ConfigurationModule> {
        // Modules are refreshed first; unlike getConfiguration, any failure here propagates.
        configurationManager.updateModules()

        return configurationManager.configuration.modules
    }

    override suspend fun getModule(id: Int): ConfigurationModule? {
        return configurationManager.getModuleConfiguration(id)
    }

    override suspend fun getCompanyIdByDomain(url: String): Int? {
        val domain = url.substringAfter("://").substringBefore("/")

        return configurationManager.getCompanyIdByDomain(domain)
    }

    override suspend fun findDomainByName(url: String): DomainItem? {
        // Unlike getCompanyIdByDomain, this trims whitespace first and compares names ignoring
        // case.
        val domain = url.trim().substringAfter("://").substringBefore("/")

        return domainRepository.getList().find { it.name.equals(domain, ignoreCase = true) }
    }

    override suspend fun getBranding(): ConfigurationRepository.BrandingModel? {
        val brandingBean = configurationManager.configuration.branding ?: return null

        // A disabled flag also gives null, so the model is built only when the flag converts to
        // true.
        if (!brandingBean.useCustomBranding.toBoolean()) return null

        // A missing companyId becomes CompanyIdProvider.COMPANY_ID_NOT_SET and missing text fields
        // become empty strings, while images stay nullable.
        return ConfigurationRepository.BrandingModel(
            companyId = brandingBean.companyId ?: CompanyIdProvider.COMPANY_ID_NOT_SET,
            companyName = brandingBean.companyName ?: "",
            useCustomBranding = brandingBean.useCustomBranding.toBoolean(),
            domain = brandingBean.domain ?: "",
            textGreeting = brandingBean.textGreeting ?: "",
            logoForToolbar = brandingBean.logoForToolbar,
            sidebarImage = brandingBean.sidebarImage,
            authBackgroundImage = brandingBean.authBackgroundImage,
            logoWhite = brandingBean.logoWhite
        )
    }
}
