package com.elberex.common.features.configuration.configuration_api.data.repository

import com.elberex.common.features.configuration.configuration_api.data.DomainItem

/**
 * The company portals saved on the device (united build), newest first.
 */
interface DomainRepository {

    suspend fun getList(): List<DomainItem>

    /** Saves (or moves to the top) a portal whose company is known. */
    suspend fun addDomain(item: DomainItem)

    /** Finds the company of a typed portal address on the server and saves it; its id. */
    suspend fun add(url: String): Int

    /** Makes the company current (its configuration is the one loaded next). */
    suspend fun setActive(id: Int, isDev: Boolean)

    suspend fun remove(id: Int)
}
