/*
 * Subclasses DashlySupportChat.Settings with the same three constructor arguments, passed straight
 * through.
 */
package com.ixvator.carrot_chat

class DashlySettings(apiKey: String, appId: String, userAuthKey: String): DashlySupportChat.Settings(apiKey, appId, userAuthKey)
