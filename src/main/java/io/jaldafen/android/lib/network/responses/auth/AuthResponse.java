/*
 * Carries an authentication reply as typed AuthData plus shared Meta behind the Response
 * interface.
 */
package io.jaldafen.android.lib.network.responses.auth;

import api.Data;
import api.Response;

import io.jaldafen.android.lib.network.responses.base.Meta;

public class AuthResponse implements Response {
    private AuthData data;
    private Meta meta;

    public AuthResponse() {}

    @Override
    public Meta getMeta() { return meta; }

    @Override
    public AuthData getData() { return data; }

    @Override
    public void setMeta(Meta value) {
        this.meta = value;
    }

    @Override
    public void setData(Data value) {
        // A Data that is not AuthData makes this cast throw ClassCastException, while null is
        // stored as is.
        this.data = (AuthData)value;
    }
}
