/*
 * Data class holding an API key and app ID as SupportChat.Settings, compared by value.
 */
package com.ixvator.intercom_chat

import com.ixvator.support.chat_api.SupportChat

data class IntercomSettings(
    val apiKey: String,
    val appId: String,
) : SupportChat.Settings
