/*
 * Wraps a plain string as a network response through the base constructor.
 */
package app.network;

import io.jaldafen.android.lib.network.responses.base.NetworkResponse;

public class StringResponse extends NetworkResponse {
    public StringResponse(String value) {
        super(value);
    }
}
