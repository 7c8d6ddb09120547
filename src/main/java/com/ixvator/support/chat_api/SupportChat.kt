/*
 * Defines the contract for a support chat backend. Suspend calls initialize it with provider
 * settings, set or clear the user and dispose it. Other members register a push token, route
 * incoming notification data and toggle whether notifications are shown. Flows expose the unread
 * count and availability. The companion holds shared key names and a group label formatter.
 */
package com.ixvator.support.chat_api

import kotlinx.coroutines.flow.Flow

interface SupportChat {
    suspend fun initialize(settings: Settings?)
    suspend fun setUser(user: User?)
    suspend fun dispose()

    fun setNotificationToken(token: String)
    fun handleNotificationMessage(data: Map<String, String>): Boolean

    fun setShowNotifications(visible: Boolean)

    val unreadCountFlow: Flow<Int>
    suspend fun openChat()

    val isAvailableFlow: Flow<Boolean>

    interface Settings

    data class User(
        val id: Int,
        val login: String,
        val name: String,
        val role: Role,
        val groups: Map<String, Group>,
        val form: Map<String, Group>
    ) {
        class Group(
            val id: Int,
            val name: String
        )

        enum class Role {
            Manager,
            User
        }
    }

    /**
     * Carries no message or cause, so callers learn only that initialization failed.
     */
    class InitException: Throwable()

    companion object {
        private const val GROUP_VALUE_STRING = "[%d] %s"
        /**
         * idString(7, "Sales") gives "[7] Sales"; String.format uses the default locale, so the
         * digits follow it.
         */
        fun idString(id: Int, name: String) = String.format(GROUP_VALUE_STRING, id, name)

        /**
         * ROLE_EMPLOYEE differs from the enum name Role.User, so any mapping between them has to
         * be written out explicitly.
         */
        const val USER_ID = "user_id"
        const val USER_NAME = "user_name"
        const val LOGIN = "login"
        const val ROLE = "role"
        const val ROLE_MANAGER = "manager"
        const val ROLE_EMPLOYEE = "employee"
        const val COMPANY_NAME = "company_name"
        const val DEVICE = "device"
        const val PLATFORM = "platform"
        const val ANDROID_PLATFORM = "android_platform"
        const val LOCALE = "locale"
        const val APP_VERSION = "app_version"

    }
}
