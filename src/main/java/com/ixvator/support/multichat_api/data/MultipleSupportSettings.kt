/*
 * Holds the settings for each chat provider, one data class per provider, all usable as
 * SupportChat.Settings.
 */
package com.ixvator.support.multichat_api.data

import com.ixvator.support.chat_api.SupportChat

/**
 * Sealed, so a when over these settings can cover all three providers exhaustively; only Intercom
 * has no userAuthKey.
 */
sealed class MultipleSupportSettings: SupportChat.Settings {
    data class Intercom(
        val apiKey: String,
        val appId: String
    ) : MultipleSupportSettings()

    data class Carrot(
        val apiKey: String,
        val appId: String,
        val userAuthKey: String
    ) : MultipleSupportSettings()

    data class Dashly(
        val apiKey: String,
        val appId: String,
        val userAuthKey: String
    ) : MultipleSupportSettings()
}
