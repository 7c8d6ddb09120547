package com.elberex.tasks.data.api.response

import com.google.gson.annotations.SerializedName

/** The server's time, in epoch seconds. */
class TimeResponse(
    @SerializedName("time")
    val time: Long = 0
)
