package com.elberex.core.data.db

import kotlin.reflect.KClass

/**
 * Names the migration that keeps a table's rows when its database version changes; tables
 * without it are recreated empty.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class DatabaseMigration(val migration: KClass<out TableMigration>)
