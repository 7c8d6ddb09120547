package app.model

import com.google.gson.JsonElement

/**
 * One WebSocket frame of the chat server: {"event": name, "data": {...}, "tag": ..., "time": ...}.
 * tag and time mark the frame's place in the stream; the last ones are saved, and sent back on
 * reconnect so the server can send what was missed.
 */
class SocketMessage(
    val event: String,
    val data: JsonElement?,
    val tag: String,
    val time: String,
) {
    companion object {
        fun fromJson(json: JsonElement): SocketMessage {
            val obj = json.asJsonObject
            fun text(name: String) = obj.get(name)?.takeIf { !it.isJsonNull }?.asString ?: ""
            return SocketMessage(
                event = text("event"),
                data = obj.get("data")?.takeIf { !it.isJsonNull },
                tag = text("tag"),
                time = text("time"),
            )
        }
    }
}
