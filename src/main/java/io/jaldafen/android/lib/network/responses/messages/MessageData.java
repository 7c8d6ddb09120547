/*
 * Holds one message as Gson reads it, each field bound to its JSON key by @SerializedName. The
 * setters let a parsed or locally built message be changed in place.
 */
package io.jaldafen.android.lib.network.responses.messages;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

import java.util.List;

/**
 * One message (conversation part). randomId is the id the app gives a message it sends, so the
 * server's copy can be matched with the local one. sourceJsonData keeps the object as the server
 * sent it (filled in when it is read, see SourceJsonAdapterFactory).
 */
public class MessageData {
    @SerializedName("id")
    private String id;
    @SerializedName("random_id")
    private String randomId;
    @SerializedName("status")
    private String status;
    @SerializedName("type")
    private String type;
    /**
     * A primitive boolean, so a missing "first" reads as false.
     */
    @SerializedName("first")
    private boolean first;
    @SerializedName("direction")
    private String direction;
    @SerializedName("sent_via")
    private String sentVia;
    @SerializedName("created")
    private String created;
    @SerializedName("conversation")
    private String conversation;
    @SerializedName("body")
    private String body;
    /**
     * Stays null, not an empty list, when "attachments" is absent, so check for null before
     * iterating.
     */
    @SerializedName("attachments")
    private List<Attachment> attachments;
    /**
     * Typed as a Gson JsonElement, so the body keeps whatever JSON shape the server sent (object,
     * array or primitive) without being mapped to a class. A missing key leaves it null.
     */
    @SerializedName("body_json")
    private JsonElement bodyJson;
    @SerializedName("from")
    private MessageFrom messageFrom;
    @SerializedName("meta_data")
    private MessageMetaData messageMetaData;
    /**
     * A boxed Boolean, so a missing "read" stays null. Null is a third state beside true and
     * false, and unboxing it throws NullPointerException.
     */
    @SerializedName("read")
    private Boolean read;
    @SerializedName("reply_type")
    private String replyType;

    /**
     * Gson skips transient fields, so this stays null until setSourceJsonData is called. It is an
     * org.json JSONObject, unlike the Gson JsonObject in DataConversation, so the two cannot be
     * passed to each other without converting.
     */
    private transient JSONObject sourceJsonData;

    public MessageData() {}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRandomId() {
        return randomId;
    }

    public void setRandomId(String randomId) {
        this.randomId = randomId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getSentVia() {
        return sentVia;
    }

    public void setSentVia(String sentVia) {
        this.sentVia = sentVia;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getConversation() {
        return conversation;
    }

    public void setConversation(String conversation) {
        this.conversation = conversation;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    /**
     * Keeps the given list itself, not a copy, so later changes to that list show in this message.
     */
    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public JsonElement getBodyJson() {
        return bodyJson;
    }

    public void setBodyJson(JsonElement bodyJson) {
        this.bodyJson = bodyJson;
    }

    public MessageFrom getMessageFrom() {
        return messageFrom;
    }

    public void setMessageFrom(MessageFrom messageFrom) {
        this.messageFrom = messageFrom;
    }

    public MessageMetaData getMessageMetaData() {
        return messageMetaData;
    }

    public void setMessageMetaData(MessageMetaData messageMetaData) {
        this.messageMetaData = messageMetaData;
    }

    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public String getReplyType() {
        return replyType;
    }

    public void setReplyType(String replyType) {
        this.replyType = replyType;
    }

    public JSONObject getSourceJsonData() {
        return sourceJsonData;
    }

    /**
     * Keeps the given object itself, so edits made through the caller's reference change this
     * message's stored source too.
     */
    public void setSourceJsonData(JSONObject sourceJsonData) {
        this.sourceJsonData = sourceJsonData;
    }
}
