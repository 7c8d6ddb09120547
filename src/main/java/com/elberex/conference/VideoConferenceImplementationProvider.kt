package com.elberex.conference

import com.elberex.conference_api.VideoConference
import com.elberex.conference_api.VideoConferenceProvider
import videoservice.VideoService

/**
 * The app's video conference: the meeting of the outside video service that the events module
 * starts or joins (see events' ZoomManager). Sign-out stops it.
 */
class VideoConferenceImplementationProvider : VideoConferenceProvider {

    private val videoConference = object : VideoConference {
        override fun isConferenceRunning(): Boolean = VideoService.currentMeeting != null

        override fun stopWork() {
            VideoService.leaveCurrentMeeting()
        }
    }

    override fun getVideoConference(): VideoConference = videoConference
}
