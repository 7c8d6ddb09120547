package io.jaldafen.android.data.network

/**
 * The "meta" object of a chat server answer, as read by MetaResponseDeserializer.
 */
class MetaResponse {
    var status: Int = 0
    var error: String? = null
}
