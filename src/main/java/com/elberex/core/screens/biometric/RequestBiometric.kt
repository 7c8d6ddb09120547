package com.elberex.core.screens.biometric

import android.app.Activity
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.elberex.core.R_2

/**
 * Asks the user to confirm with a fingerprint or face (or the device credential where biometrics
 * are weak) and reports whether that succeeded. False at once when the activity cannot show the
 * prompt or the device has no biometrics set up.
 */
fun requestBiometric(activity: Activity, callback: (Boolean) -> Unit) {
    val fragmentActivity = activity as? FragmentActivity ?: return callback(false)
    val authenticators = BiometricManager.Authenticators.BIOMETRIC_WEAK
    if (BiometricManager.from(activity).canAuthenticate(authenticators) != BiometricManager.BIOMETRIC_SUCCESS) {
        return callback(false)
    }
    val prompt = BiometricPrompt(
        fragmentActivity,
        ContextCompat.getMainExecutor(activity),
        object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) = callback(true)

            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) = callback(false)
        }
    )
    val info = BiometricPrompt.PromptInfo.Builder()
        .setTitle(activity.getString(R_2.string.core_biometric_title))
        .setNegativeButtonText(activity.getString(android.R.string.cancel))
        .setAllowedAuthenticators(authenticators)
        .build()
    prompt.authenticate(info)
}
