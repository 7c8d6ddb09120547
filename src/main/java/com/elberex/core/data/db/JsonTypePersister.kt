package com.elberex.core.data.db

import com.google.gson.Gson
import com.j256.ormlite.field.FieldType
import com.j256.ormlite.field.SqlType
import com.j256.ormlite.field.types.StringType
import java.lang.reflect.Type

/**
 * Stores a field as JSON text, read back as [getType]. Subclasses give ORMLite their single
 * instance through a static getSingleton().
 */
abstract class JsonTypePersister<T> : StringType(SqlType.LONG_STRING, arrayOf()) {

    abstract fun getType(): Type

    override fun javaToSqlArg(fieldType: FieldType?, javaObject: Any?): Any? =
        javaObject?.let { gson.toJson(it) }

    override fun sqlArgToJava(fieldType: FieldType?, sqlArg: Any?, columnPos: Int): Any? =
        (sqlArg as? String)?.let { gson.fromJson<T>(it, getType()) }

    override fun isValidForField(field: java.lang.reflect.Field?): Boolean = true

    companion object {
        private val gson = Gson()
    }
}
