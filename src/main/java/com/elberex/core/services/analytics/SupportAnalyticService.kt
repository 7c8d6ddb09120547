/*
 * Reports button taps on the Support screens as named actions. Each method sends one fixed action
 * name through an AnalyticManager taken from the application's assembly.
 */
package com.elberex.core.services.analytics

import com.elberex.core.app.BaseApp
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Analytics events of the Support screens.
 */
@Singleton
class SupportAnalyticService @Inject constructor() {

    /**
     * Resolved lazily, so the assembly is first queried on the first event rather than when this
     * singleton is created.
     */
    private val tracker by lazy { BaseApp.getApplication().assembly.getInstance(AnalyticManager::class.java) }

    fun sendContactSupportByMailEvent() {
        tracker.sendAction("support_mail_btn")
    }

    fun sendClickFaqEvent() {
        tracker.sendAction("support_faq_btn")
    }

    fun sendHotLineCallEvent() {
        tracker.sendAction("support_hot_line_btn")
    }

    fun sendTelegramOpenedEvent() {
        tracker.sendAction("support_telegram_btn")
    }

    fun sendSupportChatOpenEvent() {
        tracker.sendAction("support_chat_btn")
    }
}
