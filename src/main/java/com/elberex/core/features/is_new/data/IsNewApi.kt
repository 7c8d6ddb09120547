package com.elberex.core.features.is_new.data

import com.elberex.core.data.api.BaseElberexBean
import retrofit2.http.GET

/** The server's counts of the items new to the user: one row per module and kind (module_id, name, count). */
interface IsNewApi {

    @GET("is-new/counts")
    suspend fun getCounts(): BaseElberexBean<List<EventCountTable>, Any>
}
