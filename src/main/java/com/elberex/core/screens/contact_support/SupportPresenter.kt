/*
 * Drives the contact-support bottom sheet. viewCreated reads the configuration once, shows or
 * hides each contact row and section label, and then keeps the unread-chat badge in step with the
 * chat's unread count. Each click handler logs an analytics event and then hands off to the email
 * or Telegram launcher, the router or the support chat. All collaborators come from the
 * application assembly. A main-thread coroutine scope owns the unread collection and chat opening,
 * and destroy cancels it, so destroy must come after viewCreated.
 */
package com.elberex.core.screens.contact_support

import com.ixvator.support.chat_api.SupportChat
import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.screens.BaseRouter
import com.elberex.core.screens.support_chooser.EmailAppLauncher
import com.elberex.core.screens.support_chooser.TelegramAppLauncher
import com.elberex.core.services.analytics.SupportAnalyticService
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.utils.InitChatErrorMessage
import com.elberex.core.showMessage
import com.elberex.screens.ScreenArguments
import com.elberex.screens.types.base.presenter.Presenter
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class SupportPresenter @Inject constructor(
    @IsTablet
    val isTablet: Boolean
) :
    Presenter<BaseRouter, SupportView, SupportInteractor, ScreenArguments>() {
    /**
     * Resolved from the application assembly while the presenter is constructed, so the
     * application must already be set up by then.
     */
    private val configurationManager: ConfigurationManager = BaseApp.getApplication()
        .getAssembly()
        .getInstance(ConfigurationManager::class.java)
    private val emailAppLauncher: EmailAppLauncher = BaseApp.getApplication()
        .getAssembly()
        .getInstance(EmailAppLauncher::class.java)
    private val telegramAppLauncher: TelegramAppLauncher = BaseApp.getApplication()
        .getAssembly()
        .getInstance(TelegramAppLauncher::class.java)
    private val supportChat: SupportChat = BaseApp.getApplication()
        .getAssembly()
        .getInstance(SupportChat::class.java)
    private val analyticService: SupportAnalyticService = BaseApp.getApplication().getAssembly().getInstance(
        SupportAnalyticService::class.java
    )
    /**
     * Main.immediate lets view calls run on the main thread without waiting for a new dispatch.
     * The Job is not a supervisor, so an exception that escapes any child, such as one from the
     * unread collector, cancels the whole scope.
     */
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Main.immediate + Job())


    override fun viewCreated() {
        super.viewCreated()

        // The configuration is read once per view creation, so later changes are not reflected
        // until the view is created again.
        val configuration = configurationManager.getConfiguration()

        (configuration.support?.phone)?.let {
            // A null phone and an empty phone both hide the row, and only a non-empty number is
            // shown; mail below follows the same rule.
            if (it.isNotEmpty()) {
                getView().showPhoneNumber(it)
            } else {
                getView().hidePhoneNumber()
            }
        } ?: getView().hidePhoneNumber()

        (configuration.support?.mail)?.let {
            if (it.isNotEmpty()) {
                getView().showEmail(it)
            } else {
                getView().hideEmail()
            }
        } ?: getView().hideEmail()

        if (configuration.support?.faq?.isNotEmpty() == true) {
            getView().showFaq()
        } else {
            getView().hideFaq()
        }
        // The chat row depends only on whether a chat configuration object exists, not on its
        // contents.
        if(configuration.supportChat != null) {
            getView().showSupportChat()
        } else {
            getView().hideSupportChat()
        }
        if (configuration.support?.telegram.isNullOrEmpty().not()) {
            getView().showTelegram()
        } else {
            getView().hideTelegram()
        }
        // The "contact us" label is hidden only when mail, phone and chat are all missing, and
        // nothing here shows it again.
        if (configuration.support?.mail.isNullOrEmpty() && configuration.support?.phone.isNullOrEmpty() && configuration.supportChat == null) {
            getView().hideContactUsLabel()
        }
        // The additional section is hidden only when both telegram and faq are null or empty.
        if (configuration.support?.telegram.isNullOrEmpty() && configuration.support?.faq.isNullOrEmpty()) {
            getView().hideAdditional()
        }

        // The collector runs until destroy cancels the scope, and each further call to viewCreated
        // would start another collector; any count above 0 shows the badge.
        coroutineScope.launch {
            supportChat.unreadCountFlow.collect { unreadCount ->
                if (unreadCount > 0) {
                    getView().showUnreadedMessagesIcon()
                } else {
                    getView().hideUnreadedMessagesIcon()
                }
            }
        }
    }

    /**
     * The subject comes from the view's string resources.
     */
    fun onEmailClick(subject: String) {
        analyticService.sendContactSupportByMailEvent()
        emailAppLauncher.start(subject, true)
    }

    fun onFaqClick() {
        analyticService.sendClickFaqEvent()
        // The link is read again at click time, so it may differ from the value that decided the
        // row's visibility.
        getRouter().openLink(configurationManager.getConfiguration().support?.faq)
    }

    fun onCallClick() {
        analyticService.sendHotLineCallEvent()
        getRouter().makeCall(configurationManager.getConfiguration().support?.phone)
    }

    fun onTelegramClick(subject: String) {
        analyticService.sendTelegramOpenedEvent()
        telegramAppLauncher.start(subject, true)
    }

    fun onSupportChatClick() {
        analyticService.sendSupportChatOpenEvent()
        // Any Throwable from openChat other than cancellation is reported to the user as a chat
        // init error instead of propagating.
        coroutineScope.launch {
            try {
                supportChat.openChat()
            } catch (e: CancellationException) {
                throw e
            } catch (th: Throwable) {
                getView().showMessage(InitChatErrorMessage())
            }
        }
    }

    override fun destroy() {
        super.destroy()
        // This stops the unread collector and any pending openChat; anything launched on the scope
        // afterwards does not run.
        coroutineScope.cancel()
    }
}
