package com.elberex.message_chat.screens.contact_us

import com.ixvator.support.chat_api.SupportChat
import com.elberex.core.providers.StringProvider
import com.elberex.core.screens.support_chooser.TelegramAppLauncher
import com.elberex.core.services.analytics.SupportAnalyticService
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.rate_app.RateAppService
import com.elberex.core.services.time.ElberexTimeHandler
import com.elberex.core.utils.InitChatErrorMessage
import com.elberex.core.utils.StringUtils
import com.elberex.core.app.BaseApp
import com.elberex.core.showMessage
import com.elberex.message_chat.MessagesChatAndroidRouter
import com.elberex.screens.ScreenArguments
import com.elberex.screens.types.base.presenter.Presenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class MessagesSupportPresenter :
    Presenter<MessagesChatAndroidRouter, MessagesSupportView, MessagesSupportInteractor, ScreenArguments>() {

    private val configurationManager = BaseApp.getApplication()
        .assembly
        .getInstance(ConfigurationManager::class.java)
    private val telegramAppLauncher = BaseApp.getApplication()
        .assembly
        .getInstance(TelegramAppLauncher::class.java)

    private val intercomActionsProvider = BaseApp.getApplication()
        .assembly
        .getInstance(SupportChat::class.java)

    private val analyticService = BaseApp.getApplication()
        .assembly
        .getInstance(SupportAnalyticService::class.java)

    private val stringProvider: StringProvider = BaseApp.getApplication()
        .assembly
        .getInstance(StringProvider::class.java)

    private val timeHandler = BaseApp.getApplication()
        .assembly
        .getInstance(ElberexTimeHandler::class.java)

    private val rateAppService = BaseApp.getApplication()
        .assembly
        .getInstance(RateAppService::class.java)

    /**
     * Main.immediate runs collection and chat opening on the UI thread, so view calls from these
     * coroutines need no thread switch.
     */
    private val scope = CoroutineScope(Dispatchers.Main.immediate + Job())

    override fun showed() {
        super.showed()
        val lastDate = interactor.lastContactDate
        // Zero means no contact is stored, so the date line is hidden rather than formatted.
        if (lastDate == 0L) {
            view.hideLastDate()
        } else {
            view.showLastDate(stringProvider.getLastDateText() + " " + timeHandler.getRelativeDateWithoutDay(view.context, lastDate))
        }
    }

    fun updateUnreadedMessagesBadge(count: Int) {
        if (count > 0) {
            view.showUnreadedMessagesIcon()
        } else {
            view.hideUnreadedMessagesIcon()
        }
    }

    override fun viewCreated() {
        super.viewCreated()

        val configuration = configurationManager.configuration
        val supportConfiguration = configuration.support

        // The check above guarantees phone is non-empty, so the non-null assertion holds.
        if (!supportConfiguration?.phone.isNullOrEmpty()) {
            view.showPhoneNumber(supportConfiguration?.phone!!)
        } else {
            view.hidePhoneNumber()
        }

        if (StringUtils.isEmpty(supportConfiguration?.mail)) {
            view.hideEmail()
        } else {
            view.showEmail()
        }

        // The contact label hides only when phone, mail and support chat are all absent.
        if (supportConfiguration?.mail.isNullOrEmpty() &&
            supportConfiguration?.phone.isNullOrEmpty() &&
            configuration.supportChat == null
        ) {
            view.hideContactUsLabel()
        }

        if (StringUtils.isEmpty(supportConfiguration?.faq)) {
            view.hideFaq()
        } else {
            view.showFaq()
        }

        if (configuration.supportChat != null) {
            view.showSupportChat()
        } else {
            view.hideSupportChat()
        }

        if (StringUtils.isEmpty(supportConfiguration?.telegram)) {
            view.hideTelegram()
        } else {
            view.showTelegram()
        }

        // The additional section hides only when both Telegram and FAQ are absent.
        if (supportConfiguration?.telegram.isNullOrEmpty() &&
            supportConfiguration?.faq.isNullOrEmpty()
        ) {
            view.hideAdditional()
        }

        // The badge follows the unread count for as long as the scope lives; destroy cancels this
        // collection.
        scope.launch {
            intercomActionsProvider.unreadCountFlow.collect {
                updateUnreadedMessagesBadge(it)
            }
        }
    }

    fun onEmailClick() {
        analyticService.sendContactSupportByMailEvent()
        // Each contact route except FAQ also reports a negative event to the rate-app service.
        rateAppService.onNegativeEvent()
        router.startContactUsWriteScreen()
    }

    fun onFaqClick() {
        analyticService.sendClickFaqEvent()
        // The link is read from the current configuration at click time, and may be null.
        router.openLink(configurationManager.configuration.support?.faq)
    }

    fun onCallClick() {
        analyticService.sendHotLineCallEvent()
        rateAppService.onNegativeEvent()
        // The phone is read again at click time and may be null, even though the field shows only
        // when it was non-empty.
        router.makeCall(configurationManager.configuration.support?.phone)
    }

    fun onTelegramClick(subject: String) {
        analyticService.sendTelegramOpenedEvent()
        rateAppService.onNegativeEvent()
        telegramAppLauncher.start(subject, true)
    }

    fun onSupportChatClick() {
        analyticService.sendSupportChatOpenEvent()
        rateAppService.onNegativeEvent()
        // Any failure while opening the chat, including cancellation, shows an init-chat error
        // instead of crashing.
        scope.launch {
            try {
                intercomActionsProvider.openChat()
            } catch (error: Throwable) {
                view.showMessage(InitChatErrorMessage())
            }
        }
    }

    override fun destroy() {
        super.destroy()
        // Cancels the unread-count collection and any pending chat open, so neither touches the
        // view after destroy.
        scope.cancel()
    }
}
