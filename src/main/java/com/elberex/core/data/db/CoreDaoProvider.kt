/*
 * The singleton core database, file "core", with its nine table classes. All create, upgrade and
 * migration behaviour comes from BaseDaoProvider.
 */
package com.elberex.core.data.db

import android.content.Context
import com.elberex.core.data.Certificate
import com.elberex.core.data.beans.DeletedMaterial
import com.elberex.core.data.beans.Download
import com.elberex.core.data.beans.ProfileDataBean
import com.elberex.core.features.blocking_message.data.db.BlockingMessageTable
import com.elberex.core.features.is_new.data.EventCountTable
import com.elberex.core.features.is_new.data.db.ProcessEventTable
import com.elberex.core.services.configuration.ConfigurationModule
import com.elberex.core.services.configuration.data.ConfigurationBean
import com.elberex.screens.android.di.AppContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The database of core: configuration and modules, is-new counters, blocking messages,
 * certificates, downloads and profile data.
 */
@Singleton
class CoreDaoProvider @Inject constructor(
    @AppContext context: Context
) : BaseDaoProvider(context, "core", null, DATABASE_VERSION) {

    /**
     * onCreate runs only when the database is new, so a class added here reaches existing installs
     * only after DATABASE_VERSION changes.
     */
    override fun getTables(): Array<Class<*>> = arrayOf(
        ConfigurationBean::class.java,
        ConfigurationModule::class.java,
        EventCountTable::class.java,
        ProcessEventTable::class.java,
        BlockingMessageTable::class.java,
        Certificate::class.java,
        Download::class.java,
        DeletedMaterial::class.java,
        ProfileDataBean::class.java
    )

    companion object {
        // Any change runs onUpgrade or onDowngrade, which drop and recreate every listed table.
        // Rows are kept only in tables that have a DatabaseMigration.
        const val DATABASE_VERSION = 1
    }
}
