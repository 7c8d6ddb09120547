package com.elberex.core.providers

import com.elberex.core.app.BaseApp
import com.elberex.core.data.user.Domain
import com.elberex.core.services.configuration.ConfigurationProvider
import com.elberex.objectstore.DaoExtender
import javax.inject.Singleton

/**
 * The portal domain of each company the app signed in to, by company id.
 */
@Singleton
class DomainProvider : DaoExtender<Int, Domain>(
    BaseApp.getApplication().assembly.getInstance(UserDaoProvider::class.java),
    Domain::class.java
) {
    /** The company's domain (else its stored configuration's portal); an empty one when it is not known. */
    override fun getObject(id: Int): Domain = super.getObject(id)
        ?: Domain(BaseApp.getApplication().assembly.getInstance(ConfigurationProvider::class.java).getObject(id)?.branding?.domain ?: "")

    fun setDomain(companyId: Int, domain: String) {
        dao.createOrUpdate(Domain(domain).apply { this.id = companyId })
    }
}
