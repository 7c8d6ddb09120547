/*
 * Turns reminder events into app notifications through NotificationRepository, and does nothing
 * while the core activity is visible. Service types reload configs or run a full content load. All
 * other types are routed by type name to the first module ReminderHandler that claims them, and
 * that handler supplies the notification title and url. Building the listener attaches the
 * ReminderManager to every module handler and requests the reminder configs. Config requests are
 * throttled to one per hour by lastUpdateTime. A successful response turns each config's
 * hour-based reminders into periods in seconds for the matching handlers, and for "not_using_app"
 * also for the ReminderManager.
 */
package com.elberex.reminder

import android.content.Context
import android.util.Log
import com.elberex.ElberexApp
import com.elberex.EventListener
import com.elberex.ReminderManager
import com.elberex.complain_api.data.NotificationRepository
import com.elberex.core.app.BaseApp
import com.elberex.core.module.ReminderHandler
import com.elberex.core.new_support_services.SupportServicesStore
import com.elberex.core.services.StartupContentLoadService
import com.elberex.core.services.reminder.ReminderParams
import com.elberex.core.services.repository.MainThreadEmitBuilder
import com.elberex.core.services.synchronization.SyncProgressListener
import com.elberex.core.utils.StringUtils
import com.elberex.data.Event
import com.elberex.data.Reminder
import com.elberex.reminder.constants.ReminderTypes
import com.elberex.reminder.network.ReminderConfigManager
import com.elberex.reminder.network.ReminderResponse

class ElberexReminderListener(
    private val context: Context,
    private val reminderManager: ReminderManager?,
    private val notificationRepository: NotificationRepository
) : EventListener {

    /**
     * Millis of the last response that carried a config list; starting at 0 lets the first request
     * through the throttle.
     */
    private var lastUpdateTime: Long = 0
    /**
     * Resolved eagerly in the constructor, because init uses it at once; the load service below
     * waits until the first full sync.
     */
    private val configManager: ReminderConfigManager =
        BaseApp.getApplication().assembly.getInstance(ReminderConfigManager::class.java)
    private val startupContentLoadService: StartupContentLoadService by lazy {
        BaseApp.getApplication().assembly.getInstance(StartupContentLoadService::class.java)
    }


    /**
     * Handlers are attached before configs are requested, and each response attaches them again.
     */
    init {
        reattachToModules()
        updateNotificationsConfigs()
    }

    /**
     * Returns true when a notification was queued or a service type was handled, and false while
     * the core activity is visible.
     */
    override fun onEvent(event: Event, reminder: Reminder): Boolean {
        var shown = false
        val type = event.type
        val message = reminder.message
        if ((BaseApp.getApplication() as ElberexApp).isCoreActivityVisible) {
            return false
        }
        // 2200 reloads the configs, 2201 runs a full sync, 2210 is the "not using app" reminder
        when (type) {
            ReminderTypes.UPDATE_CONFIGS, ReminderTypes.FULL_SYNC -> shown = checkOrSync(type)
            ReminderTypes.NOT_USING_APP -> shown = showNotification(
                context,
                null,
                null,
                message!!
            )
            else -> {
                // A type number with no name, or a name that no handler claims, gives no
                // notification and returns false.
                val remindType = ReminderTypes.getTypeNameFrom(type)
                val reminderHandler = getModuleForType(remindType)
                var notificationObject: ReminderParams? = null
                if (reminderHandler != null) {
                    notificationObject = reminderHandler
                        .getObjectForType(remindType, event.objectId)
                }
                if (notificationObject != null) {
                    val url = notificationObject.url
                    val title = notificationObject.title
                    shown = showNotification(
                        context,
                        url,
                        title,
                        message!!
                    )
                }
            }
        }
        return shown
    }

    private fun getModuleForType(remindType: String?): ReminderHandler? {
        if (remindType != null) {
            val modulesHandlers = BaseApp.getApplication().assembly
                .getInstance(SupportServicesStore::class.java).reminders

            for (handler in modulesHandlers) {
                if (handler.isTypeForModule(remindType)) return handler
            }
        }
        return null
    }

    /**
     * Deletes the pending event of this type, does the sync or reload, then fires the type again;
     * both manager calls are skipped when the manager is null. Always reports true.
     */
    private fun checkOrSync(type: Int): Boolean {
        reminderManager?.deleteEvent(type)
        when (type) {
            ReminderTypes.FULL_SYNC -> doFullSync()
            ReminderTypes.UPDATE_CONFIGS -> updateNotificationsConfigs()
        }
        reminderManager?.fireEvent(type)
        return true
    }

    private fun showNotification(
        context: Context,
        uri: String?,
        title: String?,
        message: String
    ): Boolean {
        val fullMessage: String
        // With the message "New #TITLE# ready" and the title "Quiz", the text becomes "New Quiz
        // ready"; an empty title leaves the placeholder untouched.
        fullMessage = if (!StringUtils.isEmpty(title)) {
            message.replace(TITLE_PLACEHOLDER, title ?: "")
        } else {
            message
        }

        // Derived from the text, so two identical full messages give addNotification the same hash
        // value.
        val hashCode = fullMessage.hashCode()
        notificationRepository.addNotification(
            hashCode,
            context.getString(R.string.app_name),
            fullMessage,
            uri,
            "default_channel"
        )
        return true
    }


    fun updateNotificationsConfigs() {
        // If lastUpdateTime is 10:00, a call at 10:30 returns here and a call after 11:00
        // proceeds; errors leave lastUpdateTime unchanged, so the next call tries again.
        if (lastUpdateTime + TIMEOUT > System.currentTimeMillis()) {
            return
        }
        Log.e(this@ElberexReminderListener.javaClass.simpleName, "Making request for notification config")
        configManager.loadConfigs(
            MainThreadEmitBuilder<ReminderResponse>()
                .onSuccess { response, _ ->

                    getConfigRequest(response)

                }
                .onError { }
                .build()
        )

    }

    private fun getConfigRequest(response: ReminderResponse?) {
        reattachToModules()
        if (response != null && !response.isError) {
            if ((response.success as ReminderResponse.NotificationConfigs).config != null) {
                // The throttle only starts once a response actually carries a config list.
                lastUpdateTime = System.currentTimeMillis()
                val supportServices: SupportServicesStore = BaseApp.getApplication().assembly
                    .getInstance<SupportServicesStore>(SupportServicesStore::class.java)
                for (config in (response.success as ReminderResponse.NotificationConfigs)
                    .config) {
                    val reminders = config.reminders
                    if (reminders != null) {
                        val remindersList: MutableList<Reminder> = ArrayList()
                        for (userReminder in reminders) {
                            val periodInSeconds: Long =
                                (userReminder.hours * 60 * 60).toLong()
                            remindersList.add(Reminder(periodInSeconds, userReminder.message))
                        }
                        // Every handler that claims the type is registered, unlike
                        // getModuleForType, which stops at the first match.
                        for (handler in supportServices.reminders) {
                            if (handler.isTypeForModule(config.type)) {
                                handler.registerPeriodsWithType(config.type, remindersList)
                            }
                        }


                        // This type is also registered directly with the ReminderManager under
                        // NOT_USING_APP, so onEvent can show it without a module handler.
                        if (config.type == "not_using_app") {
                            reminderManager?.registerReminders(
                                ReminderTypes.NOT_USING_APP,
                                remindersList
                            )
                        }
                    }

                }

            }
        }
    }

    private fun doFullSync() {
        // An empty anonymous listener, so all progress callbacks keep the interface's default
        // behaviour.
        startupContentLoadService.load(object : SyncProgressListener {})
    }

    /**
     * Public and safe to repeat; it does nothing when no ReminderManager was given.
     */
    fun reattachToModules() {
        if (reminderManager == null) return
        val moduleHandlers = BaseApp.getApplication().assembly
            .getInstance(SupportServicesStore::class.java).reminders
        for (moduleHandler in moduleHandlers) {
            moduleHandler.attachReminder(reminderManager)
        }
    }

    fun cancel(notificationId: Int) {
        notificationRepository.removeNotification(notificationId)
    }

    fun clear() {
        notificationRepository.clear()
    }

    companion object {
        private const val TITLE_PLACEHOLDER = "#TITLE#"
        /**
         * One hour in milliseconds, 3,600,000, used as the minimum gap between config requests.
         */
        private const val TIMEOUT: Long = (60 * 60 * 1000).toLong()
    }
}
