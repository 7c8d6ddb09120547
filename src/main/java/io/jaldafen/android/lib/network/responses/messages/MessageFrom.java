/*
 * Holds a message author as Gson reads it from a nested object. It has no setters, so apart from
 * Gson the fields are set only through the four-argument constructor; any later change means
 * building a new instance.
 */
package io.jaldafen.android.lib.network.responses.messages;

import com.google.gson.annotations.SerializedName;

/**
 * The author of a message (the user or an operator); also the conversation's last operator.
 */
public class MessageFrom {
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("type")
    private String type;

    public MessageFrom() {}

    public MessageFrom(String id, String name, String avatar, String type) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getType() {
        return type;
    }
}
