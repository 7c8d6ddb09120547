/*
 * On every call, fetches the ConfigurationManager from the application assembly, exposed as a
 * no-argument function returning Any?.
 */
package com.elberex.myteam.data

import com.elberex.core.app.BaseApp
import com.elberex.core.services.configuration.ConfigurationManager

object LazyInjectConfigurationManager : () -> Any? {
    override fun invoke(): Any? {
        return BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)
    }
}
