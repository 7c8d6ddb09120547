/*
 * Holds the license screen's state in one StateFlow that starts at Loading and is overwritten by
 * use case results. requestLicense turns a fetch into Confirmation or Error, and acceptLicense
 * turns acceptance into Success or Error. Only the latest value is kept.
 */
package com.elberex.authorization.screens.license

import com.elberex.auth_api.usecase.LogoutUseCase
import com.elberex.authorization.usecase.AcceptLicenseUseCase
import com.elberex.authorization.usecase.GetLicenseDataUseCase
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.experemental.usecase.invoke
import com.elberex.core.experemental.usecase.onFailure
import com.elberex.core.experemental.usecase.onSuccess
import kotlinx.coroutines.flow.MutableStateFlow

class LicenseViewModel(
    private val getLicenseData: GetLicenseDataUseCase,
    private val acceptLicense: AcceptLicenseUseCase,
    private val clearTokens: LogoutUseCase
) : ElberexViewModel() {
    val licenseDataFlow = MutableStateFlow<Result>(Result.Loading())

    fun requestLicense() {
        getLicenseData(GetLicenseDataUseCase.Argument())
            .onSuccess { licenseDataFlow.value = Result.Confirmation(it.license) }
            .onFailure { licenseDataFlow.value = Result.Error(it) }
    }

    fun acceptLicense() {
        // The explicit invoke targets the use case property, whose name matches this method.
        acceptLicense.invoke(AcceptLicenseUseCase.Argument())
            .onSuccess { licenseDataFlow.value = Result.Success() }
            .onFailure { licenseDataFlow.value = Result.Error(it) }
    }

    fun clearTokens() {
        clearTokens(Unit)
    }

    /**
     * The subclasses are plain classes with identity equality, so each new instance counts as a
     * change. The StateFlow therefore emits it even right after an equal-looking result.
     */
    sealed class Result {

        class Success : Result()

        class Loading : Result()

        class Error(val t: Throwable) : Result()

        class Confirmation(
            val license: String
        ) : Result()
    }
}
