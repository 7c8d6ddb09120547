package io.jaldafen.android.lib.models;

import com.google.gson.annotations.SerializedName;

/**
 * One change of a chat user's property: the operation (e.g. "update_or_create"), the property
 * name and its value. Sent as a JSON list to the user properties call.
 */
public class UserProperty {
    @SerializedName("op")
    private final String operation;
    @SerializedName("key")
    private final String key;
    @SerializedName("value")
    private final String value;

    public UserProperty(String operation, String key, String value) {
        this.operation = operation;
        this.key = key;
        this.value = value;
    }

    public UserProperty(String key, String value) {
        this("update_or_create", key, value);
    }

    public String getOperation() {
        return operation;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
