/*
 * Holds one conversation as Gson reads it from the chat server's JSON, each field bound to its
 * JSON key by @SerializedName. The setters let a parsed conversation be changed in place
 * afterwards.
 */
package io.jaldafen.android.lib.network.responses.conversation;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import io.jaldafen.android.lib.network.responses.messages.MessageData;
import io.jaldafen.android.lib.network.responses.messages.MessageFrom;

/**
 * One conversation of the user. sourceJsonData keeps the object as the server sent it (filled in
 * when it is read, see SourceJsonAdapterFactory) and is changed along with the fields.
 */
public class DataConversation {
    @SerializedName("id")
    private String id;
    /**
     * A primitive int, so when "unread_parts_count" is missing from the JSON it reads as 0, not
     * null.
     */
    @SerializedName("unread_parts_count")
    private int unreadPartsCount;
    /**
     * A boxed Integer, so a missing "parts_count" stays null; unboxing it into an int then throws
     * NullPointerException, so check for null first.
     */
    @SerializedName("parts_count")
    private Integer partsCount;
    @SerializedName("last_update")
    private String lastUpdate;
    @SerializedName("last_admin")
    private MessageFrom lastAdmin;
    @SerializedName("part_last")
    private MessageData partLast;

    /**
     * Gson skips transient fields both ways, so this stays null until setSourceJsonData is called.
     * It is a Gson JsonObject, while MessageData keeps an org.json JSONObject.
     */
    private transient JsonObject sourceJsonData;

    public DataConversation() {}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getUnreadPartsCount() {
        return unreadPartsCount;
    }

    public void setUnreadPartsCount(int unreadPartsCount) {
        this.unreadPartsCount = unreadPartsCount;
    }

    public Integer getPartsCount() {
        return partsCount;
    }

    public void setPartsCount(Integer partsCount) {
        this.partsCount = partsCount;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public MessageFrom getLastAdmin() {
        return lastAdmin;
    }

    public void setLastAdmin(MessageFrom lastAdmin) {
        this.lastAdmin = lastAdmin;
    }

    public MessageData getPartLast() {
        return partLast;
    }

    public void setPartLast(MessageData partLast) {
        this.partLast = partLast;
    }

    public JsonObject getSourceJsonData() {
        return sourceJsonData;
    }

    /**
     * Keeps the given object itself, so later changes through either reference are seen by both.
     */
    public void setSourceJsonData(JsonObject sourceJsonData) {
        this.sourceJsonData = sourceJsonData;
    }
}
