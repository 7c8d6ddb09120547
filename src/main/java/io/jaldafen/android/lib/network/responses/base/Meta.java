package io.jaldafen.android.lib.network.responses.base;

import com.google.gson.annotations.SerializedName;

/**
 * The "meta" object of every chat server response: the status code, the error text (null when the
 * call succeeded) and, for paged lists, the cursor of the next page.
 */
public class Meta {
    @SerializedName("status")
    private int status;
    @SerializedName("error")
    private String error;
    @SerializedName("next_after")
    private String nextAfter;

    public Meta() {}

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getNextAfter() {
        return nextAfter;
    }

    public void setNextAfter(String nextAfter) {
        this.nextAfter = nextAfter;
    }
}
