/*
 * Stand-in for the Intercom Android SDK (a vendor host that isn't rebuilt): only the members the
 * app calls. It keeps the signed-in user, the in-app message visibility and the unread count in
 * memory; present() counts the times the messenger was asked for.
 */
package io.intercom.android.sdk

import android.app.Application

class Intercom private constructor(val apiKey: String, val appId: String) {

    enum class Visibility { VISIBLE, GONE }

    fun interface UnreadConversationCountListener {
        fun onCountUpdate(count: Int)
    }

    private val listeners = mutableListOf<UnreadConversationCountListener>()

    /** The signed-in user's id; null when nobody or an anonymous user is signed in. */
    var userId: String? = null
        private set
    var userAttributes: Map<String, Any?> = emptyMap()
        private set
    var isLoggedIn = false
        private set
    var inAppMessageVisibility = Visibility.VISIBLE
        private set
    var presented = 0
        private set
    var unreadConversationCount = 0
        set(value) {
            field = value
            listeners.forEach { it.onCountUpdate(value) }
        }

    fun loginIdentifiedUser(registration: Registration) {
        userId = registration.userId
        userAttributes = registration.attributes?.attributes.orEmpty()
        isLoggedIn = true
    }

    fun loginUnidentifiedUser() {
        userId = null
        userAttributes = emptyMap()
        isLoggedIn = true
    }

    fun logout() {
        userId = null
        userAttributes = emptyMap()
        isLoggedIn = false
        unreadConversationCount = 0
    }

    fun setInAppMessageVisibility(visibility: Visibility) {
        inAppMessageVisibility = visibility
    }

    fun addUnreadConversationCountListener(listener: UnreadConversationCountListener) {
        listeners += listener
    }

    /**
     * In this stub, present() opens nothing, unlike the Intercom SDK, which shows its Messenger.
     * It only counts the call, and it throws while no user is logged in.
     */
    fun present() {
        check(isLoggedIn) { "no user is logged in" }
        presented++
    }

    companion object {
        private var client: Intercom? = null

        @JvmStatic
        fun initialize(application: Application, apiKey: String, appId: String) {
            client = Intercom(apiKey, appId)
        }

        @JvmStatic
        fun client(): Intercom = client ?: throw IllegalStateException("Intercom.initialize() was not called")
    }
}

class Registration private constructor() {
    var userId: String? = null
        private set
    var attributes: UserAttributes? = null
        private set

    fun withUserId(userId: String) = apply { this.userId = userId }
    fun withUserAttributes(attributes: UserAttributes) = apply { this.attributes = attributes }

    companion object {
        @JvmStatic
        fun create() = Registration()
    }
}

class UserAttributes private constructor(val attributes: Map<String, Any?>) {
    class Builder {
        private val attributes = linkedMapOf<String, Any?>()
        fun withName(name: String) = apply { attributes["name"] = name }
        fun withCustomAttribute(key: String, value: Any?) = apply { attributes[key] = value }
        fun build() = UserAttributes(attributes)
    }
}
