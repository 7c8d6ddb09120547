/*
 * ORMLite open helper that creates every class from getTables on first open and rebuilds the
 * tables on a version change. onUpgrade goes through the tables one at a time. A table annotated
 * with DatabaseMigration first has its rows read as column-to-text maps; the table is then dropped
 * and recreated, and the rows the migration returns are written back. Other tables come back
 * empty. onDowngrade runs the same path.
 */
package com.elberex.core.data.db

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.elberex.objectstore.DaoProvider
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.DatabaseTableConfig
import com.j256.ormlite.table.TableUtils

/**
 * One ORMLite database of the tables [getTables] names. On a version change each table is
 * recreated; a table with a [DatabaseMigration] keeps its rows through that migration.
 */
abstract class BaseDaoProvider(
    context: Context,
    databaseName: String,
    factory: SQLiteDatabase.CursorFactory?,
    databaseVersion: Int
) : OrmLiteSqliteOpenHelper(context, databaseName, factory, databaseVersion), DaoProvider {

    abstract fun getTables(): Array<Class<*>>

    override fun onCreate(database: SQLiteDatabase, connectionSource: ConnectionSource) {
        getTables().forEach { TableUtils.createTableIfNotExists(connectionSource, it) }
    }

    override fun onUpgrade(
        database: SQLiteDatabase,
        connectionSource: ConnectionSource,
        oldVersion: Int,
        newVersion: Int
    ) {
        getTables().forEach { table ->
            val migration = table.getAnnotation(DatabaseMigration::class.java)
                ?.migration?.java?.newInstance()
            // The rows must be read before the drop, because after it they are gone.
            val oldRows = if (migration != null) readRows(database, connectionSource, table) else emptyList()
            // With ignoreErrors true, a table that does not exist yet does not stop the upgrade.
            TableUtils.dropTable<Any, Any>(connectionSource, table as Class<Any>, true)
            TableUtils.createTable(connectionSource, table)
            if (migration != null && oldRows.isNotEmpty()) {
                val dao: Dao<Any, Any> = getDao(table)
                // A row the migration maps to null is dropped: 3 old rows with one null result
                // give 2 new rows.
                oldRows.forEach { values ->
                    migration.update(oldVersion, newVersion, values)?.let { dao.createOrUpdate(it) }
                }
            }
        }
    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Uses the helper's own connection source, so a downgrade also drops and rebuilds the
        // tables.
        onUpgrade(db, getConnectionSource(), oldVersion, newVersion)
    }

    private fun readRows(
        database: SQLiteDatabase,
        connectionSource: ConnectionSource,
        table: Class<*>
    ): List<Map<String, String>> {
        val tableName = DatabaseTableConfig.extractTableName(connectionSource.databaseType, table)
        val rows = mutableListOf<Map<String, String>>()
        try {
            database.rawQuery("SELECT * FROM `$tableName`", null).use { cursor ->
                while (cursor.moveToNext()) {
                    val row = mutableMapOf<String, String>()
                    for (i in 0 until cursor.columnCount) {
                        // SQL NULL columns are left out of the map, so a missing key means null.
                        if (cursor.getType(i) != Cursor.FIELD_TYPE_NULL) {
                            // Every value is read as text; an integer 5 becomes "5".
                            row[cursor.getColumnName(i)] = cursor.getString(i)
                        }
                    }
                    rows += row
                }
            }
        } catch (e: Exception) {
            // The old table is missing or unreadable: nothing to migrate.
        }
        return rows
    }

    override fun <T, K> provideDao(type: Class<T>): Dao<T, K> = getDao(type)
}
