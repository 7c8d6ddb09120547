package io.jaldafen.android.lib.network.responses.messages;

import com.google.gson.annotations.SerializedName;

/**
 * A file attached to a message. url is the server address, or the local path with a leading
 * "file://" while the file is still being sent or was downloaded (see LocalFileUrls).
 */
public class Attachment {
    @SerializedName("url")
    private String url;
    @SerializedName("filename")
    private String filename;
    @SerializedName("size")
    private long size;
    @SerializedName("type")
    private String type;

    public Attachment() {}

    public Attachment(String url, String filename, long size, String type) {
        this.url = url;
        this.filename = filename;
        this.size = size;
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilename() {
        return filename;
    }

    public long getSize() {
        return size;
    }

    public String getType() {
        return type;
    }
}
