/*
 * Shows a login help screen with a title, a subtitle picked by whether password restore is
 * offered, and a list of support channels supplied by a view model. The screen owns its view model
 * store. In onCreate it starts collecting the support data and unread chat count flows. It asks
 * the view model to reload on every resume, passing the same restore flag from the arguments. List
 * taps come back through onItemClick, which sends analytics and then opens chat, email, the
 * dialer, Telegram, an FAQ URL or the restore password route, depending on the item type.
 */
package com.elberex.authorization.screens.login_help

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixvator.support.chat_api.SupportChat
import com.elberex.authorization.AuthRouter
import com.elberex.authorization.R_2
import com.elberex.authorization.data.models.SupportItemModel
import com.elberex.authorization.services.AuthorizationStringProvider
import com.elberex.common_utils.navigation.Navigation
import com.elberex.core.app.BaseApp
import com.elberex.core.experemental.screens.AndroidScreen
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.FeatherDiViewModelFactory
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.screens.support_chooser.EmailAppLauncher
import com.elberex.core.screens.support_chooser.TelegramAppLauncher
import com.elberex.core.services.analytics.SupportAnalyticService
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.rate_app.RateAppService
import com.elberex.core.utils.InitChatErrorMessage
import com.elberex.core.view.ElberexToolbar
import com.elberex.screens.android.view.ToolbarController
import kotlinx.coroutines.launch

public class LoginHelpScreen : ElberexScreen(), OnItemClickListener {

    /**
     * The view model lives in a store owned by this screen. The lifecycle listener registered here
     * receives that store, and withViewModel ties the view model to the screen. Because the
     * delegate is lazy, all of this runs on first access, from a collector or onResume, whichever
     * comes first.
     */
    private val viewModel by lazy {
        val viewModelStore = ViewModelStore()

        val viewModelFactory = FeatherDiViewModelFactory()

        val viewModel = ViewModelProvider(viewModelStore, viewModelFactory)
            .get(LoginHelpViewModel::class.java)

        (this as AndroidScreen)
            .addLifecycleListener(ViewModelStoreLifecycleListener(viewModelStore))
        withViewModel(viewModel)

        viewModel
    }

    /**
     * These three services are used only in onItemClick, so they are resolved from the application
     * assembly only after the first tap.
     */
    private val configurationManager by lazy {
        BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)
    }

    private val analyticService by lazy {
        BaseApp.getApplication().assembly.getInstance(SupportAnalyticService::class.java)
    }

    private val rateAppService by lazy {
        BaseApp.getApplication().assembly.getInstance(RateAppService::class.java)
    }

    /**
     * Unlike the lazy services above, these are resolved when the screen object is constructed.
     */
    private val emailAppLauncher = BaseApp.getApplication().assembly.getInstance(
        EmailAppLauncher::class.java
    )

    private val telegramAppLauncher = BaseApp.getApplication().assembly.getInstance(
        TelegramAppLauncher::class.java
    )

    private val intercomActionsProvider = BaseApp.getApplication().assembly.getInstance(
        SupportChat::class.java
    )

    private val stringProvider = BaseApp.getApplication().assembly.getInstance(
        AuthorizationStringProvider::class.java
    )

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(R_2.layout.screen_login_help, container, false)
    }

    override fun onCreate() {
        super.onCreate()

        val toolbar = root.findViewById<ElberexToolbar>(R_2.id.toolbar)
        // The close icon is set through a ToolbarController instance from the assembly, not
        // through the toolbar found above. The toolbar's navigation click still navigates back.
        BaseApp.getApplication().assembly.getInstance(ToolbarController::class.java).setBackIconToClose()

        toolbar.setNavigationOnClickListener {
            navigate(Navigation.Back())
        }

        val title = root.findViewById<TextView>(R_2.id.title)
        val subtitle = root.findViewById<TextView>(R_2.id.subtitle)
        // The cast throws if the screen was opened with null arguments or arguments of another
        // type. onResume repeats the same cast.
        val loginHelpArguments = arguments as LoginHelpArguments

        title.setText(stringProvider.loginHelpTitle)
        // For example, showRestorePassword true gives loginHelpText, and false gives
        // loginHelpSupportText.
        subtitle.setText(
            if (loginHelpArguments.showRestorePassword) {
                stringProvider.loginHelpText
            } else {
                stringProvider.loginHelpSupportText
            }
        )

        val list = root.findViewById<RecyclerView>(R_2.id.list)
        val adapter = LoginHelpAdapter(this)
        list.adapter = adapter
        list.layoutManager = LinearLayoutManager(context)

        // Success replaces the adapter data. Error only shows a no-network message, so any list
        // already shown stays. Loading changes nothing.
        lifeCycleScope.launch {
            viewModel.supportDataFlow.collect {
                when (it) {
                    is LoginHelpViewModel.Result.Loading -> {
                        // не обрабатываем
                    }
                    is LoginHelpViewModel.Result.Success -> {
                        adapter.setData(it.data)
                    }
                    is LoginHelpViewModel.Result.Error -> {
                        showMessage(CommonMessage.NoNetworkError())
                    }
                }
            }
        }

        // The unread chat count is collected on its own coroutine, so count updates reach the
        // adapter without waiting for a list load.
        lifeCycleScope.launch {
            viewModel.supportChatNewCountFlow
                .collect(SupportChatCountCollector(adapter))
        }
    }

    override fun onResume() {
        super.onResume()
        // Running the request on resume reloads the support items each time the screen comes back
        // to the foreground, for example after returning from the email app or the dialer.
        viewModel.request((arguments as LoginHelpArguments).showRestorePassword)
    }

    /**
     * An item type not listed below does nothing. Only the chat, email, phone and telegram
     * branches report a negative event to rateAppService.
     */
    override fun onItemClick(item: SupportItemModel) {
        when (item.type) {
            "chat" -> {
                analyticService.sendSupportChatOpenEvent()

                rateAppService.onNegativeEvent()

                // Any Throwable thrown by openChat is turned into an InitChatErrorMessage instead
                // of reaching the coroutine scope.
                lifeCycleScope.launch {
                    try {
                        intercomActionsProvider.openChat()
                    } catch (e: Throwable) {
                        showMessage(InitChatErrorMessage())
                    }
                }
            }

            "email" -> {
                analyticService.sendContactSupportByMailEvent()

                rateAppService.onNegativeEvent()

                // When support or its mail is missing, an empty string is passed. The launcher is
                // called either way.
                val mail = configurationManager.configuration.support?.mail ?: ""
                emailAppLauncher.start("", true, mail)
            }

            "phone" -> {
                analyticService.sendHotLineCallEvent()

                rateAppService.onNegativeEvent()
                // When support or its phone is null, no dialer opens, but the analytics and
                // negative events have already been sent.
                configurationManager.configuration.support?.phone?.let { makeCall(it) }
            }

            "telegram" -> {
                analyticService.sendTelegramOpenedEvent()

                rateAppService.onNegativeEvent()
                val telegram = configurationManager.configuration.support?.telegram ?: ""
                telegramAppLauncher.start(telegram, true)
            }

            "faq" -> {
                analyticService.sendClickFaqEvent()
                // Navigation happens only when a FAQ URL is configured.
                configurationManager.configuration.support?.faq?.let { Navigation.Url(it) }?.let {
                    navigate(it)
                }
            }

            "password" -> {
                navigate(AuthRouter.toRestorePassword())
            }
        }
    }

    /**
     * ACTION_DIAL opens a dialer with the number filled in and does not place the call itself. The
     * number is wrapped in a chooser so the user picks the dialer app.
     */
    private fun makeCall(phoneNumber: String?) {
        val intent = Intent(
            Intent.ACTION_DIAL,
            Uri.parse("tel:$phoneNumber")
        )
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        // When context is not an Activity, the safe cast yields null and nothing is started.
        val activity = context as? Activity
        activity?.startActivity(Intent.createChooser(intent, null))
    }
}
