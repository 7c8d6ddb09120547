package com.elberex.authorization.services

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * Loads a web page (a full address) as it is.
 */
interface WebInterface {

    @GET
    suspend fun getContent(@Url url: String): Response<ResponseBody>
}
