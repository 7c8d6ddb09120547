package com.elberex.core.screens.certificates

import com.elberex.core.data.certificates.CertificatesResponse
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * The server's certificate calls: the list of the user's certificates and the certificate file
 * of one test or program.
 */
interface CertificatesApi {

    @GET("certificates")
    suspend fun getCertificates(): CertificatesResponse

    @GET("tests/{id}/certificate")
    fun getTestCertificate(@Path("id") testId: Int): Call<ResponseBody>

    @GET("learning-programs/{id}/certificate")
    fun getProgramCertificate(@Path("id") programId: Int): Call<ResponseBody>
}
