package com.elberex.conference_api;

/**
 * Gives the app's video conference (online sessions of events and interviews). Java, so Kotlin
 * callers use both {@code getVideoConference()} and {@code videoConference}.
 */
public interface VideoConferenceProvider {

    VideoConference getVideoConference();
}
