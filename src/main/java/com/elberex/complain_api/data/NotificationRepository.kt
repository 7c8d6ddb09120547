package com.elberex.complain_api.data

/**
 * The app's phone notifications: show one (a tap opens [deepLink] in the app), remove one or
 * all, and the notification channels.
 */
interface NotificationRepository {

    fun addNotification(notificationId: Int, title: String, description: String, deepLink: String?, channelName: String)

    fun removeNotification(id: Int)

    /** Creates the channel (or keeps it as the user set it) and returns its id. */
    fun addChannel(id: String, name: String): String

    fun removeChannel(id: String)

    fun clear()
}
