/*
 * Stores a SupportChat value in one ORMLite string column as a single semicolon-joined string. The
 * string holds a type tag, then apiKey and appId, and adds userAuthKey for the Carrot and Dashly
 * variants. Reading splits on the same separator and chooses the variant from the first token.
 * Unknown tags and non-string column values read back as null. One lazily created instance is
 * shared through singleton.
 */
package com.elberex.core.services.configuration.data

import com.elberex.core.services.configuration.data.ConfigurationBean.SupportChat
import com.j256.ormlite.field.FieldType
import com.j256.ormlite.field.SqlType
import com.j256.ormlite.field.types.StringType
import kotlin.jvm.JvmStatic

class ChatPersister : StringType(SqlType.STRING) {
    companion object {
        const val TypeIntercom = "intercom"
        const val TypeCarrot = "carrot"
        const val TypeDashly = "dashly"
        const val Split = ";"

        private val instance by lazy {
            ChatPersister()
        }

        @JvmStatic
        val singleton: ChatPersister
            get() = instance
    }

    /**
     * Fields are read by position after the tag. For example, "carrot;k;a;u" splits into four
     * parts and becomes Carrot(apiKey = k, appId = a, userAuthKey = u).
     */
    override fun sqlArgToJava(fieldType: FieldType?, sqlArg: Any?, columnPos: Int): Any? {
        if (sqlArg !is String) return null

        val split = sqlArg.split(Split)

        return when (split.firstOrNull()) {
            TypeIntercom -> SupportChat.Intercom(
                apiKey = split[1],
                appId = split[2]
            )
            TypeCarrot -> SupportChat.Carrot(
                apiKey = split[1],
                appId = split[2],
                userAuthKey = split[3]
            )
            TypeDashly -> SupportChat.Dashly(
                apiKey = split[1],
                appId = split[2],
                userAuthKey = split[3]
            )
            else -> null
        }
    }

    /**
     * Null or non-SupportChat input is stored as null. The when needs no else because it covers
     * every SupportChat subtype.
     */
    override fun javaToSqlArg(fieldType: FieldType?, javaObject: Any?): Any? {
        if (javaObject !is SupportChat) return null

        return when (javaObject) {
            is SupportChat.Intercom -> listOf(
                TypeIntercom,
                javaObject.apiKey,
                javaObject.appId
            )
            is SupportChat.Carrot -> listOf(
                TypeCarrot,
                javaObject.apiKey,
                javaObject.appId,
                javaObject.userAuthKey
            )
            is SupportChat.Dashly -> listOf(
                TypeDashly,
                javaObject.apiKey,
                javaObject.appId,
                javaObject.userAuthKey
            )
        }.joinToString(Split)
    }
}
