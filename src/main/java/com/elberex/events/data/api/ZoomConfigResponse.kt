package com.elberex.events.data.api

/** What the video conference needs for one event day's meeting. */
class ZoomConfigResponse(val configuration: Configuration) {
    class Configuration(
        val meetingId: String?,
        val password: String?,
        val userName: String?,
        val userId: String?,
        val userToken: String?,
        val zoomAccessToken: String?,
        val isHost: Int?,
        val url: String?
    )
}
