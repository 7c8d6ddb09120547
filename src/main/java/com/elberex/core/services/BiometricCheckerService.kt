/*
 * Decides whether biometric login can be offered, and runs a one-time reset of the stored
 * biometric-shown state. Dependencies come lazily from the application's assembly on first use.
 * Support needs a "login" auth entry in the configuration, a last auth type of "login", and a
 * BIOMETRIC_SUCCESS answer from BiometricManager for weak biometrics.
 */
package com.elberex.core.services

import android.content.Context
import androidx.biometric.BiometricManager
import com.elberex.core.app.BaseApp
import com.elberex.core.data.user.UserStorage
import com.elberex.core.services.configuration.ConfigurationManager

class BiometricCheckerService {

    private val context: Context by lazy {
        BaseApp.getApplication().assembly.getInstance(Context::class.java)
    }

    private val configurationManager: ConfigurationManager by lazy {
        BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)
    }

    private val userStorage: UserStorage by lazy {
        BaseApp.getApplication().assembly.getInstance(UserStorage::class.java)
    }

    /**
     * This function and the property share one JVM getter name, so the property's getter is
     * renamed with JvmName to avoid the signature clash.
     */
    fun isBiometricSupported(): Boolean = isBiometricSupported

    @get:JvmName("isBiometricSupportedValue")
    val isBiometricSupported: Boolean
        get() {
            val authByType = configurationManager.configuration.getAuthByType("login")
                    ?: return false

            return if (userStorage.lastAuthType != "login") {
                false
            } else BiometricManager.from(context)
                .canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS
        }

    val isBiometricNotSet: Boolean
        get() = userStorage.userAccount.useBiometricAuth == null

    fun tryResetBiometricShown() {
        // The stored flag makes the reset run at most once; after the first call, later calls
        // return here.
        if (userStorage.isBiometricWasShownOptionReset) {
            return
        }

        userStorage.isBiometricWasShownOptionReset = true
        userStorage.resetBiometricShown()
    }

}
