/*
 * Carries a general reply whose data stays as the untyped Data, with Gson mapping the "data" and
 * "meta" keys.
 */
package io.jaldafen.android.lib.network.responses.base;

import api.Data;
import api.Response;

import com.google.gson.annotations.SerializedName;

public class NetworkResponse implements Response {
    @SerializedName("data")
    private Data data;
    @SerializedName("meta")
    private Meta meta;

    public NetworkResponse() { }
    /**
     * Builds an error-only reply, with a fresh Meta holding the message and data left null.
     */
    public NetworkResponse(String error) {
        this.meta = new Meta();
        this.meta.setError(error);
    }

    @Override
    public Data getData() {
        return this.data;
    }

    @Override
    public Meta getMeta() {
        return this.meta;
    }

    /**
     * Throws NullPointerException when meta was never set, as after the no-arg constructor with no
     * "meta" key in the JSON.
     */
    public int getStatus() {
        return this.meta.getStatus();
    }

    @Override
    public void setData(Data value) {
        this.data = value;
    }

    @Override
    public void setMeta(Meta value) {
        this.meta = value;
    }
}
