/*
 * Stand-in for the outside video conference service (the meeting SDK and its host), which can't be
 * had here. It keeps the SDK's state in memory: whether it was initialised with the app key and
 * secret, the meeting the app started (as host) or joined, and every meeting asked for in order.
 * Called members only.
 */
package videoservice

object VideoService {

    /** A meeting the app started or joined. */
    data class Meeting(
        val meetingId: String,
        val userName: String,
        val isHost: Boolean,
        val password: String,
        val accessToken: String
    )

    class VideoServiceException(message: String) : RuntimeException(message)

    private var appKey: String? = null

    /** The meeting in progress, or null. */
    @Volatile
    var currentMeeting: Meeting? = null
        private set

    /** Every meeting started or joined, in order. */
    val meetings: MutableList<Meeting> = mutableListOf()

    val isInitialized: Boolean get() = appKey != null

    /** Initialises the SDK with the app's key and secret; false when either is missing. */
    @Synchronized
    fun initialize(key: String, secret: String): Boolean {
        if (key.isBlank() || secret.isBlank()) return false
        appKey = key
        return true
    }

    /** Starts the meeting as its host; the host's access token is required. */
    @Synchronized
    fun startMeeting(meetingId: String, userName: String, accessToken: String): Meeting {
        check(meetingId, accessToken.isNotBlank())
        return open(Meeting(meetingId, userName, true, "", accessToken))
    }

    /** Joins the meeting as a participant. */
    @Synchronized
    fun joinMeeting(meetingId: String, password: String, userName: String): Meeting {
        check(meetingId, true)
        return open(Meeting(meetingId, userName, false, password, ""))
    }

    @Synchronized
    fun leaveCurrentMeeting() {
        currentMeeting = null
    }

    /** Back to the state before any call (for tests). */
    @Synchronized
    fun reset() {
        appKey = null
        currentMeeting = null
        meetings.clear()
    }

    private fun check(meetingId: String, hasCredentials: Boolean) {
        if (!isInitialized) throw VideoServiceException("Not initialized")
        if (meetingId.isBlank() || !hasCredentials) throw VideoServiceException("Invalid meeting data")
    }

    private fun open(meeting: Meeting): Meeting {
        currentMeeting = meeting
        meetings += meeting
        return meeting
    }
}
