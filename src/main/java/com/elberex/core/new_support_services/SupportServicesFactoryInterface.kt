package com.elberex.core.new_support_services

/**
 * Finds the support services of a module type.
 */
interface SupportServicesFactoryInterface {
    fun getCreator(type: String): SupportServicesCreator?
}
