/*
 * Maps one page of the message list JSON and can also be built directly from a list and a Meta.
 * setData swaps the list, while meta stays fixed after construction.
 */
package io.jaldafen.android.lib.network.responses.messages;

import com.google.gson.annotations.SerializedName;

import io.jaldafen.android.lib.network.responses.base.Meta;

import java.util.List;

/**
 * One page of a conversation's messages; meta.nextAfter is the cursor of the older page.
 */
public class MessagesResponse {
    @SerializedName("data")
    private List<MessageData> data;
    @SerializedName("meta")
    private Meta meta;

    public MessagesResponse() {}

    public MessagesResponse(List<MessageData> data, Meta meta) {
        this.data = data;
        this.meta = meta;
    }

    public List<MessageData> getData() {
        return data;
    }

    /**
     * Keeps the given list itself, not a copy.
     */
    public void setData(List<MessageData> data) {
        this.data = data;
    }

    public Meta getMeta() {
        return meta;
    }
}
