/*
 * Subclasses DashlySupportChat.Settings, passing the API key, app ID and user auth key straight
 * through.
 */
package com.ixvator.carrot_chat

class CarrotSettings(apiKey: String, appId: String, userAuthKey: String): DashlySupportChat.Settings(apiKey, appId, userAuthKey)
