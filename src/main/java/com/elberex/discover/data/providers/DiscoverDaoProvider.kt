/*
 * Declares the discover module's database as one injected singleton on the app context. It is
 * named "discover", lists the bean classes whose tables BaseDaoProvider manages, and carries the
 * schema version.
 */
package com.elberex.discover.data.providers

import android.content.Context
import com.elberex.core.data.db.BaseDaoProvider
import com.elberex.discover.data.beans.DiscoverBean
import com.elberex.discover.data.beans.DiscoverCategoryBean
import com.elberex.screens.android.di.AppContext
import javax.inject.Inject
import javax.inject.Singleton

/** The database of the discover module: the materials and their categories. */
@Singleton
class DiscoverDaoProvider @Inject constructor(
    @AppContext context: Context
) : BaseDaoProvider(context, "discover", null, DATABASE_VERSION) {

    /**
     * The module's two DaoExtender providers read and write through this instance, so the bean
     * classes they store are the ones listed here.
     */
    override fun getTables(): Array<Class<*>> = arrayOf(
        DiscoverBean::class.java,
        DiscoverCategoryBean::class.java
    )

    companion object {
        // Passed to BaseDaoProvider as the schema version of the database.
        const val DATABASE_VERSION = 1
    }
}
