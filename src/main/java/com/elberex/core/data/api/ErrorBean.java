package com.elberex.core.data.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The error part of a server answer: a code, a message and an optional log whose shape depends
 * on the code.
 */
public class ErrorBean<T> {

    @SerializedName("code")
    public int code;

    @SerializedName("message")
    public String message;

    @SerializedName("log")
    public T log;

    /** The log parsed as a list of T, where a deserializer could do so. */
    public transient List<T> errorLog;

    public ErrorBean() {
    }

    public ErrorBean(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
