package com.elberex.authorization.data.requests

import com.elberex.core.data.api.BaseElberexBean
import com.google.gson.annotations.SerializedName

/**
 * The newest build of the app in the store.
 */
class UpdateApkResponse : BaseElberexBean<UpdateApkResponse.Build, Any>() {
    class Build(
        @SerializedName("version") val version: String?,
        @SerializedName("url") val url: String?
    )
}
