package com.elberex.core.services.configuration

import com.elberex.core.app.BaseApp
import com.elberex.core.data.db.CoreDaoProvider
import com.elberex.objectstore.DaoExtender
import javax.inject.Singleton

/**
 * The stored modules of the current company.
 */
@Singleton
class ModulesProvider : DaoExtender<Int, ConfigurationModule>(
    BaseApp.getApplication().assembly.getInstance(CoreDaoProvider::class.java),
    ConfigurationModule::class.java
) {
    /** The available module that comes first in the menu. */
    fun getFirstModule(): ConfigurationModule? =
        list.filter { it.isAvailable }.minByOrNull { it.order ?: Int.MAX_VALUE }
}
