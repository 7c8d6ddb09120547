package com.elberex.core.data

/**
 * The download state of an item ("none", "in_queue", "downloading", "download", "paused",
 * "need_update", "error_network", "deleted", ...).
 */
class DownloadStatusStringComponent(var status: String) : Component {

    /** The same as setting [status], for callers that call it as a setter. */
    @JvmName("updateStatus")
    fun setStatus(status: String) {
        this.status = status
    }
}
