/*
 * Passes the user's yes or no on fingerprint sign-in to a use case and returns nothing to the
 * caller.
 */
package com.elberex.authorization.screens.biometric

import androidx.lifecycle.viewModelScope
import com.elberex.authorization.usecase.SetBiometricUsagesUseCase
import com.elberex.core.experemental.usecase.executeOn
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel

/** Stores the user's choice about fingerprint sign-in. */
class BiometricViewModel(
    private val setBiometricUsagesUseCase: SetBiometricUsagesUseCase
) : ElberexViewModel() {

    fun setUsages(useBiometric: Boolean) {
        // Runs in viewModelScope, so the work belongs to this view model's life, and no result or
        // error comes back through this method.
        setBiometricUsagesUseCase.executeOn(viewModelScope, SetBiometricUsagesUseCase.Arguments(useBiometric))
    }
}
