/*
 * refresh loads the certificates in the view model scope. Each server item becomes a Certificate
 * whose order is its index in the answer and whose module title comes from the configuration. The
 * list is handed to the provider on the IO dispatcher and then emitted. Any exception from the
 * server call falls back to the provider's list instead.
 */
package com.elberex.results.screens.certificate_list.viewmodel

import androidx.lifecycle.viewModelScope
import com.elberex.core.app.BaseApp
import com.elberex.core.data.Certificate
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.screens.certificates.CertificateProvider
import com.elberex.core.screens.certificates.CertificatesApiService
import com.elberex.core.services.configuration.ConfigurationManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The user's certificates: [refresh] asks the server and keeps the answer for the certificate
 * screen (and offline use); without the server the kept ones are shown.
 */
class CertificateListViewModel : ElberexViewModel() {

    private val api by lazy { BaseApp.getApplication().assembly.getInstance(CertificatesApiService::class.java) }
    private val configurationManager by lazy { BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java) }
    private val provider by lazy { BaseApp.getApplication().assembly.getInstance(CertificateProvider::class.java) }

    /**
     * replay = 1 hands the last list to a collector that subscribes later, and the extra buffer
     * lets emit return without waiting on a slow collector.
     */
    private val mutableItems = MutableSharedFlow<List<Certificate>>(replay = 1, extraBufferCapacity = 1)
    val items: SharedFlow<List<Certificate>> get() = mutableItems

    fun refresh() {
        viewModelScope.launch {
            val certificates = try {
                val answer = api.getCertificates()
                // A null success gives an empty list, which is passed to provider.set and emitted
                // like any other answer.
                val loaded = answer.success.orEmpty().mapIndexed { index, item ->
                    Certificate(item.entityId, item.entityType, index, item.name, item.moduleId,
                        configurationManager.getModuleConfiguration(item.moduleId)?.title, item.certificateList)
                }
                withContext(Dispatchers.IO) { provider.set(loaded) }
                loaded
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(Dispatchers.IO) { provider.getList() }
            }
            mutableItems.emit(certificates)
        }
    }
}
