package com.elberex.conference_api;

/**
 * A video conference client: whether a conference runs, and stopping it (on sign-out).
 */
public interface VideoConference {

    boolean isConferenceRunning();

    void stopWork();

    /** The server gave too little data to start or join a conference. */
    class ConferenceThrowable extends RuntimeException {
        public ConferenceThrowable(String message) {
            super(message);
        }
    }
}
