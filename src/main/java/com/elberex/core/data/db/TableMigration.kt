package com.elberex.core.data.db

/**
 * Rebuilds a row of an older table version: values are the old row's columns by name. Returns
 * the new row object, or null to drop the row.
 */
interface TableMigration {
    fun update(from: Int, to: Int, values: Map<String, String>): Any?
}
