package com.elberex.info.support_services

import com.elberex.core.app.BaseApp
import com.elberex.core.new_support_services.EmptyReminderHandlers
import com.elberex.core.services.reminder.ReminderParams
import com.elberex.info.data.providers.InfoCompoundProvider
import com.elberex.info.deeplinks.InfoFormatter
import com.elberex.info.deeplinks.InfoFormatterArguments

/**
 * The info module's reminder elements: a material ("new_info_material"), a category ("new_info")
 * or an interactive catalog ("new_interactive") by its id, with its name and its link; null for an
 * item the device doesn't know.
 */
class InfoReminderHandlers(moduleId: Int) : EmptyReminderHandlers(moduleId) {

    override fun isTypeForModule(type: String): Boolean = type in setOf("new_info_material", "new_info", "new_interactive")

    override fun getObjectForType(type: String?, objectId: Int): ReminderParams? {
        val provider = BaseApp.getApplication().assembly.getInstance(InfoCompoundProvider::class.java)
        return when (type) {
            "new_info_material" -> provider.getMaterial(objectId)?.let {
                ReminderParams(it.name, InfoFormatter().format(InfoFormatterArguments(moduleId, it.categoryId, it.id)))
            }
            "new_info" -> provider.getCategory(objectId)?.let {
                ReminderParams(it.title, InfoFormatter().format(InfoFormatterArguments(moduleId, categoryId = it.id)))
            }
            "new_interactive" -> provider.getCategory(objectId)?.let {
                ReminderParams(it.title, InfoFormatter().format(InfoFormatterArguments(moduleId, moduleCategoryId = it.id)))
            }
            else -> null
        }
    }
}
