/*
 * Supplies the company id for dependency injection, choosing its source by the united-build flag
 * read once from the application's assembly. In a united build, each get() reads the branding id
 * from the current configuration, so the result can differ between calls. Otherwise it returns the
 * id parsed once from a string resource.
 */
package com.elberex.core.di

import android.content.Context
import com.elberex.core.R_2
import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.IsUnitedBuild
import com.elberex.core.services.configuration.ConfigurationManager
import javax.inject.Provider

class CompanyIdProvider: Provider<Int> {

    private val isUnitedBuild: Boolean by lazy {

        BaseApp.getApplication().assembly.getNamedInstance(
            Boolean::class.javaObjectType,
            IsUnitedBuild::class.java
        )
    }

    /**
     * Parsed with toInt() on first access, so a non-numeric resource throws NumberFormatException
     * at that point rather than at construction.
     */
    private val companyId: Int by lazy {

        BaseApp.getApplication()
            .assembly.getInstance(Context::class.java)
            .getString(R_2.string.config_company_id)
            .toInt()
    }

    fun isUnited() = isUnitedBuild
    fun getBuildCompanyId() = companyId

    override fun get(): Int {

        return if (isUnitedBuild) {

            val configurationManager = BaseApp.getApplication().assembly.getInstance(
                ConfigurationManager::class.java
            )

            configurationManager.getConfiguration().branding?.companyId ?: COMPANY_ID_NOT_SET

        } else {

            companyId
        }
    }

    companion object {

        const val COMPANY_ID_NOT_SET = -1
    }
}
