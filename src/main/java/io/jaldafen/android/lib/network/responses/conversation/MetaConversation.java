package io.jaldafen.android.lib.network.responses.conversation;

import io.jaldafen.android.lib.network.responses.base.Meta;

/**
 * The "meta" object of the user's conversation list (status, error and the next page cursor).
 */
public class MetaConversation extends Meta {
    public MetaConversation() {}
}
