package com.elberex.core.module.accesscode.modules.screens

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.module.accesscode.api.AccessCodeApiService
import com.elberex.core.module.accesscode.api.AccessLogError
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.keyvaluestore.KeyValueStore
import com.elberex.screens.types.base.interactor.Interactor
import io.reactivex.Single
import javax.inject.Inject

/**
 * Sends the access code, and keeps whether the server still waits for one (so the app asks
 * again after a restart).
 */
class AccessCodeInteractor @Inject constructor(
    private val apiService: AccessCodeApiService,
    private val networkStateProvider: NetworkStateProvider,
    private val keyValueStore: KeyValueStore
) : Interactor() {

    fun isConnected(): Boolean = networkStateProvider.isConnected()

    @Suppress("UNCHECKED_CAST")
    fun sendAccessCode(code: String): Single<BaseElberexBean<Int?, AccessLogError>> =
        apiService.sendCode(code).map { it as BaseElberexBean<Int?, AccessLogError> }

    fun setAccessCodeNeeded(needed: Boolean) {
        keyValueStore.setBoolean(KEY_ACCESS_CODE_NEEDED, needed)
    }

    fun isAccessCodeNeeded(): Boolean = keyValueStore.getBoolean(KEY_ACCESS_CODE_NEEDED, false)

    companion object {
        const val KEY_ACCESS_CODE_NEEDED = "access_code_needed"
    }
}
