/*
 * Derives a six-character hex tag from the configured API url. The url string is read from a
 * Context resolved through the application's assembly, then normalised, SHA-1 hashed and
 * truncated. The Context and the result are both lazy, so nothing is resolved until apiHashPart is
 * first read, and the value is then cached for the instance.
 */
package com.elberex.core.providers

import android.content.Context
import com.elberex.core.R
import com.elberex.core.app.BaseApp
import java.security.MessageDigest
import javax.inject.Singleton

/**
 * Provides a short hash of the API url.
 * */

@Singleton
class ApiEnvironmentHashProvider {

    private val context: Context by lazy {
        val app = BaseApp.getApplication()
        app.assembly.getInstance(Context::class.java)
    }

    private val algorithm = "SHA-1"
    /**
     * The pair is used as substring start (inclusive) and end (exclusive), so six hex characters
     * are kept, which is the first three digest bytes.
     */
    private val hashSymbolsRange = 0 to 6
    private val hexChars = "0123456789abcdef"

    val apiHashPart: String by lazy {
        generateApiHashPart()
    }

    private fun generateApiHashPart(): String {
        return context.getString(R.string.config_api_url)
                .lowercase()
                .replace(Regex("^(http|https)://"), "")
                .trim('/')
                .hashString()
                .substring(hashSymbolsRange.first, hashSymbolsRange.second)
    }

    /**
     * Hex-encoded SHA-1 hash of the string.
     * */
    private fun String.hashString(): String {
        return this
            .toByteArray()
            .let {
                // Kotlin's toByteArray defaults to UTF-8, and a SHA-1 digest is 20 bytes, which is
                // why the builder is sized 2 * 20 for two hex chars per byte.
                MessageDigest.getInstance(algorithm).digest(it)
            }
            .fold(StringBuilder(2 * 20)) { sb, it ->
                sb.append(hexChars[it.toInt() shr 4 and 0x0f])
                // The high nibble is written first, then the low one; masking with 0x0f drops sign
                // extension, so byte -1 (0xff) becomes "ff".
                sb.append(hexChars[it.toInt() and 0x0f])
            }.toString()
    }

}
