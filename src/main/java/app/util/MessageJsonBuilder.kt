/*
 * Serializes a message's fields into JSON-like array text by appending fragments to one
 * StringBuilder in a fixed order. Every quoted value goes through jsonEscape, so quotes,
 * backslashes and control characters cannot end a string early.
 */
package app.util

import io.jaldafen.android.lib.network.responses.messages.MessageData
import io.jaldafen.android.lib.network.responses.messages.MessageMetaData

// Builds the serialized list of updated message fields; the vote entry is only written when meta data is present.
fun generateUpdatedParams(message: MessageData): String {
    val builder = StringBuilder()
    builder.append("[{\"status\":\"").append(jsonEscape(message.status))
        .append("\"}")
    builder.append(", {\"created\":\"").append(jsonEscape(message.created))
        .append("\"")
    // When meta data exists, this brace closes the created object and leaves the vote object for
    // the brace below to close; otherwise that brace closes created.
    if (message.messageMetaData != null) {
        builder.append("}")
        builder.append(", {\"vote\":\"").append(jsonEscape(message.messageMetaData?.vote.toString()))
            .append("\"")
    }
    builder.append("}")
    // replied and loading are written unquoted and unescaped, so without meta data each becomes
    // the bare word null.
    builder.append(", {\"replied\":").append(message.messageMetaData?.replied)
        .append("}")
    builder.append(", {\"loading\":").append(message.messageMetaData?.loading)
        .append("}")
    builder.append(", {\"read\":\"").append(jsonEscape(message.read)).append("\"}")
    builder.append(", {\"meta_data\": [ {\"answer_body\":\"").append(jsonEscape(message.messageMetaData?.answerBody))
        .append("\"}")
    builder.append(", {\"answer_action_id\":\"").append(jsonEscape(message.messageMetaData?.answerActionId))
        .append("\"")
    builder.append(" } ]")
    builder.append("}]")
    return builder.toString()
}

private fun jsonEscape(value: Any?): String {
    val sb = StringBuilder()
    for (c in value.toString()) {
        when (c) {
            '"' -> sb.append("\\\"")
            '\\' -> sb.append("\\\\")
            '\n' -> sb.append("\\n")
            '\r' -> sb.append("\\r")
            '\t' -> sb.append("\\t")
            else -> if (c < ' ') sb.append(String.format("\\u%04x", c.code)) else sb.append(c)
        }
    }
    return sb.toString()
}
