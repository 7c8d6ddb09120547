package com.elberex.core.data.api;

import com.google.gson.annotations.SerializedName;

/**
 * A successful login: the session tokens, the user's profile and the user's state.
 */
public class LoginBean {

    @SerializedName("access_token")
    public String access_token;

    @SerializedName("refresh_token")
    public String refresh_token;

    @SerializedName("profile")
    public ProfileBean profile;

    @SerializedName("user_state")
    public UserState user_state;

    public static class UserState {
        /** 1 when blocking messages wait for the user. */
        @SerializedName("has_blocked_messages")
        public int hasBlockedMessages;
    }
}
