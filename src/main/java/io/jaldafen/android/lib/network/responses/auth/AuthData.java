package io.jaldafen.android.lib.network.responses.auth;

import api.Data;

import com.google.gson.annotations.SerializedName;

/**
 * The chat user returned by the auth call: its id on the chat server and the token sent with
 * every later call and with the WebSocket connection.
 */
public class AuthData extends Data {
    @SerializedName("id")
    private String id;
    @SerializedName("token")
    private String token;

    public AuthData() {}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
