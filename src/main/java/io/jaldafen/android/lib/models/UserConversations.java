/*
 * Holds a list of conversations and their metadata, with Gson filling the fields from the JSON
 * keys "data" and "meta", or the setters filling them by hand.
 */
package io.jaldafen.android.lib.models;

import com.google.gson.annotations.SerializedName;

import io.jaldafen.android.lib.network.responses.conversation.DataConversation;
import io.jaldafen.android.lib.network.responses.conversation.MetaConversation;

import java.util.List;

public class UserConversations {
    /**
     * Without a "data" key the list stays null rather than empty, so callers of getConversations
     * must check for null.
     */
    @SerializedName("data")
    private List<DataConversation> conversations = null;
    @SerializedName("meta")
    private MetaConversation meta;

    public UserConversations() {}
    public List<DataConversation> getConversations() {
        return conversations;
    }
    public MetaConversation getMeta() {
        return meta;
    }
    public void setConversations(List<DataConversation> conversations) {
        this.conversations = conversations;
    }
    public void setMeta(MetaConversation meta) {
        this.meta = meta;
    }
    
}
