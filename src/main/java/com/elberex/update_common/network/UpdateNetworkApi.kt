package com.elberex.update_common.network

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.update_api.data.UpdateApkDto
import com.google.gson.JsonObject
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * The newest build for this app (the same call as ILearningProgramsRetrofit.getUpdatedVersion).
 */
internal interface UpdateNetworkApi {

    @POST("check-version")
    @Headers("Content-Type: application/json")
    suspend fun getLastBuild(@Body body: JsonObject): BaseElberexBean<UpdateApkDto, Any?>
}
