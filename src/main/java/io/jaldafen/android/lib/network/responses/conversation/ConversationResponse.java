package io.jaldafen.android.lib.network.responses.conversation;

import com.google.gson.annotations.SerializedName;

import io.jaldafen.android.lib.network.responses.base.Meta;

/**
 * Answer of the single-conversation call: the conversation and the meta object.
 */
public class ConversationResponse {
    @SerializedName("data")
    private DataConversation data;
    @SerializedName("meta")
    private Meta meta;

    public ConversationResponse() {}

    public DataConversation getData() {
        return data;
    }

    public Meta getMeta() {
        return meta;
    }
}
