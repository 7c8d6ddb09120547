package com.elberex.events.data.repository

import com.elberex.conference_api.VideoConference
import videoservice.VideoService
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Starts (as host) or joins the online meeting of an event day through the video service, with the
 * app key of the events module's settings and the meeting data of the server.
 */
@Singleton
class ZoomManager @Inject constructor() {

    /**
     * Throws [VideoConference.ConferenceThrowable] when the server gave too little to start or join
     * (no key, no meeting, or a host without an access token).
     */
    fun startOrJoin(params: EventsRepository.ZoomParams) {
        if (!VideoService.initialize(params.key, params.secret)) {
            throw VideoConference.ConferenceThrowable("No video conference key")
        }
        try {
            if (params.isHost) {
                VideoService.startMeeting(params.meetingId, params.userName, params.zoomAccessToken)
            } else {
                VideoService.joinMeeting(params.meetingId, params.password, params.userName)
            }
        } catch (e: VideoService.VideoServiceException) {
            throw VideoConference.ConferenceThrowable(e.message ?: "Invalid meeting data")
        }
    }
}
