package api;

import io.jaldafen.android.lib.network.responses.base.Meta;

/**
 * A chat server response: a "meta" object (status and error) and a "data" part.
 */
public interface Response {
    Meta getMeta();
    Data getData();
    void setMeta(Meta value);
    void setData(Data value);
}
