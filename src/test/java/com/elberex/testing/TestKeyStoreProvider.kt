/*
 * Registers a JCA provider named "AndroidKeyStore" whose only service maps that KeyStore type to
 * MemoryKeyStore, so KeyStore.getInstance("AndroidKeyStore") resolves in JVM tests. MemoryKeyStore
 * keeps keys and certificates in two alias-keyed maps. An alias may sit in either map or in both,
 * and the query methods combine the two. install() has to run before any code asks for that type.
 * Nothing persists: load and store do nothing, so a fresh MemoryKeyStore is always empty.
 */
package com.elberex.testing

import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.Security
import java.security.cert.Certificate
import java.util.Collections
import java.util.Date
import java.util.Enumeration

/**
 * Stand-in for the device's "AndroidKeyStore" (Robolectric has none): an empty in-memory key
 * store, so that the user storage can be built (sign-in, rating and discover tests); with no key
 * pair in it the saved password is kept as the app does when the keystore gives no keys.
 */
class TestKeyStoreProvider : Provider("AndroidKeyStore", 1.0, "test stand-in of the Android keystore") {

    init {
        // The value is the class name the framework instantiates by reflection, so MemoryKeyStore
        // stays a nested (static) class with a public no-argument constructor.
        put("KeyStore.AndroidKeyStore", MemoryKeyStore::class.java.name)
    }

    class MemoryKeyStore : KeyStoreSpi() {
        private val keys = mutableMapOf<String, Key>()
        private val certificates = mutableMapOf<String, Certificate>()

        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = certificates[alias]?.let { arrayOf(it) }
        override fun engineGetCertificate(alias: String): Certificate? = certificates[alias]
        /**
         * No date is stored, so an existing alias reports the time of the call.
         */
        override fun engineGetCreationDate(alias: String): Date? = if (engineContainsAlias(alias)) Date() else null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            keys[alias] = key
            // Only the first certificate of the chain is kept. A null or empty chain leaves any
            // earlier certificate of that alias in place.
            chain?.firstOrNull()?.let { certificates[alias] = it }
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) { certificates[alias] = cert }
        override fun engineDeleteEntry(alias: String) { keys.remove(alias); certificates.remove(alias) }
        /**
         * Set union: with keys {a} and certificates {a, b} the aliases are a and b once each, and
         * engineSize gives 2.
         */
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys + certificates.keys)
        override fun engineContainsAlias(alias: String) = alias in keys || alias in certificates
        override fun engineSize() = (keys.keys + certificates.keys).size
        override fun engineIsKeyEntry(alias: String) = alias in keys
        /**
         * An alias holding both a key and a certificate counts only as a key entry.
         */
        override fun engineIsCertificateEntry(alias: String) = alias in certificates && alias !in keys
        /**
         * With several matches, the first in insertion order wins, because mutableMapOf keeps
         * insertion order.
         */
        override fun engineGetCertificateAlias(cert: Certificate): String? = certificates.entries.firstOrNull { it.value == cert }?.key
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
    }

    companion object {
        fun install() {
            // The check goes by name only, so any provider already registered as "AndroidKeyStore"
            // stays and this one is not added.
            if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(TestKeyStoreProvider())
        }
    }
}
