package com.elberex.info.data.requests.send

import com.google.gson.annotations.SerializedName

/** One view reported to the server: the item and when it was first viewed (seconds). */
class ViewInfoDto(
    @SerializedName("id") val id: Int,
    @SerializedName("view_date") val viewDate: Int
)
