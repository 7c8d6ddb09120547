/*
 * Stores the saved portals as one JSON array in a private preferences file, and every change
 * rewrites the whole list. add reduces a typed address to its host and asks ConfigurationManager
 * for the company id. It then saves the result through addDomain. setActive only records the
 * chosen id and dev flag in the same file.
 */
package com.elberex.common.features.configuration.configuration.data.repository

import android.content.Context
import com.elberex.common.features.configuration.configuration_api.data.DomainItem
import com.elberex.common.features.configuration.configuration_api.data.repository.DomainRepository
import com.elberex.core.services.configuration.ConfigurationManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * The saved portals, as JSON in private preferences. A typed address is resolved to its company
 * by the server's branding (ConfigurationManager.getCompanyIdByDomain).
 */
internal class DomainRepositoryImpl(
    context: Context,
    private val configurationManager: ConfigurationManager
) : DomainRepository {

    private val preferences = context.getSharedPreferences("domain_repository", Context.MODE_PRIVATE)
    private val gson = Gson()

    override suspend fun getList(): List<DomainItem> = read()

    override suspend fun addDomain(item: DomainItem) {
        // The new item is put first and any older entry with the same id is dropped. The list thus
        // keeps one entry per company, newest first.
        write(listOf(item) + read().filter { it.id != item.id })
    }

    override suspend fun add(url: String): Int {
        val domain = url.trim().substringAfter("://").substringBefore("/")
        check(domain.isNotEmpty()) { "empty domain" }
        // If this lookup throws, the exception reaches the caller before anything is written.
        val id = configurationManager.getCompanyIdByDomain(domain)
        addDomain(DomainItem(id, domain))
        return id
    }

    override suspend fun setActive(id: Int, isDev: Boolean) {
        preferences.edit().putInt(KEY_ACTIVE, id).putBoolean(KEY_DEV, isDev).apply()
    }

    override suspend fun remove(id: Int) {
        write(read().filter { it.id != id })
    }

    /**
     * A missing key, or JSON that parses to null, gives an empty list.
     */
    private fun read(): List<DomainItem> = preferences.getString(KEY_LIST, null)?.let {
        gson.fromJson<List<DomainItem>>(it, object : TypeToken<List<DomainItem>>() {}.type)
    } ?: emptyList()

    /**
     * apply writes to disk in the background, but the preferences in memory change at once, so the
     * next read sees the new list.
     */
    private fun write(list: List<DomainItem>) {
        preferences.edit().putString(KEY_LIST, gson.toJson(list)).apply()
    }

    private companion object {
        const val KEY_LIST = "domains"
        const val KEY_ACTIVE = "active_id"
        const val KEY_DEV = "active_is_dev"
    }
}
