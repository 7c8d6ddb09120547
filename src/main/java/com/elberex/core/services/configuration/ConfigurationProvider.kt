package com.elberex.core.services.configuration

import com.elberex.core.app.BaseApp
import com.elberex.core.data.db.CoreDaoProvider
import com.elberex.core.services.configuration.data.ConfigurationBean
import com.elberex.objectstore.DaoExtender
import javax.inject.Singleton

/**
 * The stored company configurations, one row per company.
 */
@Singleton
class ConfigurationProvider : DaoExtender<Int, ConfigurationBean>(
    BaseApp.getApplication().assembly.getInstance(CoreDaoProvider::class.java),
    ConfigurationBean::class.java
) {

    /** The configuration stored last, or an empty one before the first load. */
    val lastConfiguration: ConfigurationBean
        get() = dao.queryBuilder()
            .orderBy("updatedAt", false)
            .queryForFirst() ?: ConfigurationBean()

    val isNotEmpty: Boolean
        get() = dao.countOf() > 0

    fun contains(companyId: Int): Boolean =
        dao.queryBuilder().where().eq(ConfigurationBean.COLUMN_COMPANY_ID, companyId).countOf() > 0

    /** One row per company: the company's old configuration is replaced. */
    override fun addObject(data: ConfigurationBean) {
        val delete = dao.deleteBuilder()
        delete.where().eq(ConfigurationBean.COLUMN_COMPANY_ID, data.companyId)
        delete.delete()
        data.id = data.companyId
        super.addObject(data)
    }
}
