/*
 * Implements api.Response, so generic response code can read and set its meta and data; the stored
 * attachment is reached through data.attachment.
 */
package io.jaldafen.android.lib.network.responses.messages;

import api.Data;
import api.Response;

import com.google.gson.annotations.SerializedName;

import io.jaldafen.android.lib.network.responses.base.Meta;

/**
 * Answer of the file reply call: the attachment as the server stored it.
 */
public class ReplyFileResponse implements Response {
    @SerializedName("data")
    private ReplyFileData data;
    @SerializedName("meta")
    private Meta meta;

    public ReplyFileResponse() {}

    @Override
    public Meta getMeta() { return meta; }

    @Override
    public ReplyFileData getData() { return data; }

    @Override
    public void setMeta(Meta value) {
        this.meta = value;
    }

    /**
     * The cast means only a ReplyFileData or null may be passed; any other Data subtype throws
     * ClassCastException.
     */
    @Override
    public void setData(Data value) {
        this.data = (ReplyFileData) value;
    }

    /**
     * Has no setter, so attachment is filled only by Gson and stays null when "attachment" is
     * absent.
     */
    public static class ReplyFileData extends Data {
        @SerializedName("attachment")
        private Attachment attachment;

        public Attachment getAttachment() {
            return attachment;
        }
    }
}
