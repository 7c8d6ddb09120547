/*
 * Implements the certificates API by extending the shared Retrofit base with the base URL, HTTP
 * client and event bus, then forwarding each call to the base class's retrofitService.
 */
package com.elberex.core.screens.certificates

import com.elberex.core.data.certificates.CertificatesResponse
import com.elberex.core.di.annotations.BaseUrl
import com.elberex.core.events.AppEventBus
import com.elberex.core.services.network.RetrofitInteractorService
import javax.inject.Inject
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import retrofit2.Call

class CertificatesApiService @Inject constructor(
        @BaseUrl baseUrl: String,
        okClient: OkHttpClient,
        eventBus: AppEventBus
) : RetrofitInteractorService<CertificatesApi>(baseUrl, okClient, eventBus), CertificatesApi {

    /**
     * Supplies the interface class the base type works with; it must match the CertificatesApi
     * type argument.
     */
    override fun getServiceClass(): Class<CertificatesApi> = CertificatesApi::class.java

    override suspend fun getCertificates(): CertificatesResponse = retrofitService.getCertificates()
    /**
     * Certificate downloads return unexecuted Calls, so callers decide when to run them.
     */
    override fun getTestCertificate(testId: Int): Call<ResponseBody> = retrofitService.getTestCertificate(testId)
    override fun getProgramCertificate(programId: Int): Call<ResponseBody> = retrofitService.getProgramCertificate(programId)
}
