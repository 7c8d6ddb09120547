/*
 * Binds ConfigurationBean.LanguageSettingsModel to JsonTypePersister by returning its class from
 * getType.
 */
package com.elberex.core.services.configuration.data

import com.elberex.core.data.db.JsonTypePersister

class LanguageSettingsPersister : JsonTypePersister<ConfigurationBean.LanguageSettingsModel>() {

    companion object {
        /**
         * Created on first access and then reused, because Kotlin's lazy is synchronized by
         * default.
         */
        @JvmStatic
        val singleton by lazy { LanguageSettingsPersister() }
    }

    override fun getType(): Class<ConfigurationBean.LanguageSettingsModel> {
        return ConfigurationBean.LanguageSettingsModel::class.java
    }
}
