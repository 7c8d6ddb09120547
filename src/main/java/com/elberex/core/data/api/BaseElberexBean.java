package com.elberex.core.data.api;

import com.google.gson.annotations.SerializedName;

/**
 * A server answer: either success with its data, or error.
 */
public class BaseElberexBean<S, E> {

    @SerializedName("success")
    public S success;

    @SerializedName("error")
    public ErrorBean<E> error;

    public BaseElberexBean() {
    }

    public BaseElberexBean(S success, ErrorBean<E> error) {
        this.success = success;
        this.error = error;
    }

    /** The answer's payload (the success part). */
    public S getData() {
        return success;
    }

    /** True when the server answered with an error. */
    public boolean isError() {
        return error != null;
    }
}
