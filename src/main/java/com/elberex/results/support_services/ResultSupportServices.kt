package com.elberex.results.support_services

import com.elberex.core.new_support_services.SupportEventListenersManager
import com.elberex.core.new_support_services.SupportServicesCreator

/**
 * What the results module (type "results") brings besides its screens: its side-menu entry and
 * its listener that deletes the stored certificates when the user's data is dropped.
 */
class ResultSupportServices : SupportServicesCreator {

    override fun getType(): String = "results"

    override fun createDescription(moduleId: Int): Any = ResultsModuleDescription(moduleId)

    override fun createEventListener(moduleId: Int): SupportEventListenersManager = ResultEventListenersManager(moduleId)
}
