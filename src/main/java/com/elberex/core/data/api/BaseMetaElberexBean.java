package com.elberex.core.data.api;

import com.google.gson.annotations.SerializedName;

/**
 * A paged server answer: the page's data with its paging meta, or error.
 */
public class BaseMetaElberexBean<S, E> {

    @SerializedName("data")
    public S data;

    @SerializedName("meta")
    public Meta meta;

    @SerializedName("error")
    public ErrorBean<E> error;

    public boolean isError() {
        return error != null;
    }
}
