package io.jaldafen.android.lib.network.responses.messages;

import com.google.gson.annotations.SerializedName;

import io.jaldafen.android.lib.network.responses.base.Meta;

/**
 * Answer of the text reply call: the message as the server stored it.
 */
public class MessageResponse {
    @SerializedName("data")
    private MessageData data;
    @SerializedName("meta")
    private Meta meta;

    public MessageResponse() {}

    public MessageData getData() {
        return data;
    }

    public Meta getMeta() {
        return meta;
    }
}
