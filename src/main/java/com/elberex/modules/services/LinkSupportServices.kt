package com.elberex.modules.services

import com.elberex.core.new_support_services.SupportServicesCreator

/**
 * The support services of an external "links" module: only its side-menu description; it has no
 * screens, data, reminders or sync of its own (the menu opens its link in the browser).
 */
class LinkSupportServices : SupportServicesCreator {

    override fun getType(): String = "links"

    override fun createDescription(moduleId: Int): LinkModuleDescription = LinkModuleDescription(moduleId)
}
