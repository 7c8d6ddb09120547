/*
 * Maps the start-conversation JSON, where the new id sits nested as data.conversation_id and is
 * read as getData().getConversationId().
 */
package io.jaldafen.android.lib.network.responses.conversation;

import com.google.gson.annotations.SerializedName;

import io.jaldafen.android.lib.network.responses.base.Meta;

/**
 * Answer of the start-conversation call: the new conversation's id and the meta object.
 */
public class StartConversationResponse {
    @SerializedName("data")
    private StartConversationData data;
    @SerializedName("meta")
    private Meta meta;

    public StartConversationResponse() {}

    public StartConversationData getData() {
        return data;
    }

    public Meta getMeta() {
        return meta;
    }

    /**
     * Has no setter or constructor argument, so only Gson fills conversationId; it stays null when
     * "conversation_id" is absent.
     */
    public static class StartConversationData {
        @SerializedName("conversation_id")
        private String conversationId;

        public String getConversationId() {
            return conversationId;
        }
    }
}
