/*
 * Encrypts and decrypts strings with an RSA key pair kept in the Android keystore, under the app's
 * package name as the alias. Creating an instance runs ensureKeys, which generates the pair only
 * when the private key, certificate or public key is missing. Below API 23 it uses
 * KeyPairGeneratorSpec, and otherwise KeyGenParameterSpec. encrypt and decrypt work on Base64 text
 * with RSA/ECB/PKCS1Padding. Both return an empty string for null or empty input, and when an
 * exception occurs they report it to analytics and also return an empty string.
 */
package com.elberex.core.services

import android.content.Context
import android.os.Build
import android.security.KeyPairGeneratorSpec
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.elberex.core.app.BaseApp
import com.elberex.core.services.analytics.CoreAnalyticService
import java.math.BigInteger
import java.security.InvalidAlgorithmParameterException
import java.security.Key
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.PublicKey
import java.security.spec.AlgorithmParameterSpec
import java.util.Calendar
import java.util.GregorianCalendar
import javax.crypto.Cipher
import javax.security.auth.x500.X500Principal

class CipherService {

    companion object {
        const val KEYSTORE_PROVIDER_ANDROID_KEYSTORE = "AndroidKeyStore"
        const val CIPHER_ALGORITHM = "RSA"
        const val RSA_ECB_PKCS1_PADDING = "$CIPHER_ALGORITHM/ECB/PKCS1Padding"
    }

    private val context: Context by lazy {
        BaseApp.getApplication().assembly.getInstance(Context::class.java)
    }
    /**
     * load(null) initializes the AndroidKeyStore, which takes no input stream.
     */
    private val keyStore = KeyStore.getInstance(KEYSTORE_PROVIDER_ANDROID_KEYSTORE).apply {
        load(null)
    }
    private val analytic : CoreAnalyticService by lazy {
        BaseApp.getApplication().assembly.getInstance(CoreAnalyticService::class.java)
    }
    /**
     * Initializers and the init block run in declaration order. This alias is therefore set before
     * init calls ensureKeys, and reading it also resolves the lazy context at that point.
     */
    private val alias = context.packageName

    init {
        ensureKeys()
    }

    private fun ensureKeys() {
        try {
            // privateKey is checked first, and a missing entry gives null, so the chain stops
            // before publicKey reads a certificate. Any exception thrown by these lookups ends the
            // method without generating keys.
            if (privateKey != null && keyStore.getCertificate(alias) != null &&
                    publicKey != null) {
                return
            }
        } catch (t : Throwable) {
            t.printStackTrace()
            return
        }
        val start: Calendar = GregorianCalendar()
        val end: Calendar = GregorianCalendar()
        // Gives the legacy certificate a validity of ten years from now.
        end.add(Calendar.YEAR, 10)
        val spec: AlgorithmParameterSpec
        spec = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            KeyPairGeneratorSpec.Builder(context)
                .setAlias(alias)
                .setSubject(X500Principal("CN=$alias"))
                .setSerialNumber(BigInteger.valueOf(1337))
                .setStartDate(start.time)
                .setEndDate(end.time)
                .build()
        } else {
            // On API 23 and above, the key is limited to PURPOSE_DECRYPT. encrypt only needs the
            // certificate's public key, and the padding set here matches RSA_ECB_PKCS1_PADDING.
            KeyGenParameterSpec.Builder(
                alias,
                KeyProperties.PURPOSE_DECRYPT
            )
                .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1).build()
        }
        try {
            val generator = KeyPairGenerator.getInstance(CIPHER_ALGORITHM, KEYSTORE_PROVIDER_ANDROID_KEYSTORE)
            generator.initialize(spec)
            // The keystore provider stores the generated pair under the alias, so the returned
            // pair is not kept.
            generator.generateKeyPair()
        } catch (t : Throwable) {
            t.printStackTrace()
            try {
                // Only these three exception types remove the alias entry. Any other failure
                // leaves the keystore as it is.
                when (t) {
                    is NoSuchAlgorithmException,
                    is InvalidAlgorithmParameterException,
                    is NoSuchProviderException-> keyStore.deleteEntry(alias)
                }
            } catch (e : Throwable) {
                e.printStackTrace()
            }
        }
    }

    private val publicKey: PublicKey?
        get() = keyStore.getCertificate(alias).publicKey

    private val privateKey: Key?
        get() = keyStore.getKey(alias, null)

    fun encrypt(data: String?): String {
        try {
            return if (!data.isNullOrEmpty()) {
                val rsa = Cipher.getInstance(RSA_ECB_PKCS1_PADDING)
                rsa.init(Cipher.ENCRYPT_MODE, publicKey)
                // Input longer than the RSA PKCS1 block limit throws in doFinal, so it ends in the
                // catch and returns "". decrypt decodes with the same Base64.DEFAULT flag.
                Base64.encodeToString(rsa.doFinal(data?.toByteArray()), Base64.DEFAULT)
            } else {
                ""
            }
        } catch (t : Throwable) {
            analytic.encryptFailedEvent(t)
            return ""
        }
    }

    fun decrypt(encryptedData:String?): String {
        try {
            return if (!encryptedData.isNullOrEmpty()) {
                val encrypt = Base64.decode(encryptedData, Base64.DEFAULT)
                val rsa = Cipher.getInstance(RSA_ECB_PKCS1_PADDING)
                rsa.init(Cipher.DECRYPT_MODE, privateKey)
                // Uses the default charset, the same one toByteArray uses in encrypt, so the round
                // trip gives back the original text.
                String(rsa.doFinal(encrypt))
            } else {
                ""
            }
        } catch(t : Throwable) {
            analytic.decryptFailedEvent(t)
            return ""
        }
    }
}
