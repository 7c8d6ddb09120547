/*
 * Handles push token changes and incoming push data messages. A new token goes to the backend use
 * case and to the support chat. A message is offered to the support chat first. After that it is
 * handled only for a logged-in user: the handler reads the type_id, type, title, body and deeplink
 * keys and dispatches on type. Each branch adds a local notification with a deep link, and
 * message-related types also update the admin channel, the news-feed counter or the is-new markers
 * on an IO coroutine scope. Some dependencies come lazily from the app assembly, others at
 * construction.
 */
package com.elberex.services

import com.ixvator.support.chat_api.SupportChat
import com.elberex.attestation.deeplinks.AttestationFormatter
import com.elberex.attestation.deeplinks.AttestationFormatterArguments
import com.elberex.complain_api.data.NotificationRepository
import com.elberex.core.app.BaseApp
import com.elberex.core.data.message.MessageBean
import com.elberex.core.data.user.UserStorage
import com.elberex.core.experemental.usecase.invoke
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.parser.Url
import com.elberex.core.providers.IsNewNewsFeedCounterProvider
import com.elberex.core.providers.admin_channel.MessagesProvider
import com.elberex.core.services.ServiceMessageHandler
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.message_chat.deeplinks.MessagesFormatter
import com.elberex.message_chat.deeplinks.MessagesFormatterArguments
import com.elberex.mobileservice.api.SendPushTokenUseCase
import com.elberex.parser.MainLinkMapper
import com.elberex.profile.deeplinks.ProfileFormatter
import com.elberex.profile.deeplinks.ProfileFormatterArguments
import com.elberex.profile.deeplinks.ProfilePage

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ServiceMessageHandlerImpl(
    private val notificationRepository: NotificationRepository,
    private val supportChat: SupportChat
) : ServiceMessageHandler {

    private val adminChannelProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(MessagesProvider::class.java)
    }

    /**
     * Resolved eagerly at construction, like userStorage, so the assembly must already provide it
     * when this handler is created.
     */
    private val isNewNewsFeedCounterProvider =
        BaseApp.getApplication().assembly.getInstance(IsNewNewsFeedCounterProvider::class.java)

    private val isNewEntityRepository by lazy {
        BaseApp.getApplication().assembly.getInstance(IsNewEntityRepository::class.java)
    }

    private val userStorage =
        BaseApp.getApplication().assembly.getInstance(UserStorage::class.java)

    private val configurationManager by lazy {
        BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)
    }

    private val sendPushTokenUseCase by lazy {
        BaseApp.getApplication().assembly.getInstance(SendPushTokenUseCase::class.java)
    }

    /**
     * Converts server links into the app's own link form. Only the learning-program and deeplink
     * branches use it.
     */
    private val mainLinkMapper = MainLinkMapper()

    /**
     * Launched jobs run on the IO dispatcher and are not awaited, so onMessageReceived returns
     * before the is-new update finishes.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)

    override fun onTokenUpdate(token: String) {
        sendPushTokenUseCase(SendPushTokenUseCase.Arguments(token))
        supportChat.setNotificationToken(token)
    }

    override fun onMessageReceived(sentTime: Long, data: Map<String, String>) {
        // A true result means the support chat consumed the message, and nothing else may react to
        // it.
        if (supportChat.handleNotificationMessage(data)) return
        if (!userStorage.isLoggedIn) return

        // A missing or non-numeric type_id, e.g. "12a", gives null. Every branch then skips its
        // notification.
        val id = data["type_id"]?.toIntOrNull()
        val type = data["type"]
        // Missing title or body become empty text rather than dropping the message.
        val title = data["title"].orEmpty()
        val body = data["body"].orEmpty()
        val deeplink = data["deeplink"]

        // Unrecognised or missing types fall through and are ignored.
        when (type) {
            TYPE_MESSAGE -> {
                // If the messages module is not configured, the message is dropped entirely.
                configurationManager
                    .getSupportModuleConfiguration("messages")
                    ?.let { module ->
                        if (id != null) {
                            notificationRepository.addNotification(
                                notificationId = id,
                                title = title,
                                description = body,
                                deepLink = MessagesFormatter().format(
                                    MessagesFormatterArguments(moduleId = module.id)
                                ),
                                channelName = "default_channel"
                            )

                            // Integer division by 1000 truncates the send time, e.g. 5999 becomes
                            // 5.
                            adminChannelProvider.addObject(
                                MessageBean(
                                    id = id,
                                    text = body,
                                    createdAt = sentTime / 1000
                                )
                            )
                            // Marks the messages module as having new content, off the calling
                            // thread.
                            coroutineScope.launch {
                                isNewEntityRepository.update(listOf(module.id))
                            }
                        }
                    }
            }
            TYPE_OPEN_QUESTION -> {
                configurationManager
                    .getSupportModuleConfiguration("evaluations")
                    ?.let { module ->
                        if (id != null) {
                            // The type_id doubles as the attempt id in the attestation link.
                            notificationRepository.addNotification(
                                notificationId = id,
                                title = title,
                                description = body,
                                deepLink = AttestationFormatter().format(
                                    AttestationFormatterArguments(
                                        moduleId = module.id,
                                        attemptId = id
                                    )
                                ),
                                channelName = "default_channel"
                            )
                        }
                    }
            }
            TYPE_LP_TEST_CHECKED -> {
                if (id != null) {
                    // The deeplink is passed through MainLinkMapper. An absent deeplink leaves the
                    // notification with a null link.
                    notificationRepository.addNotification(
                        notificationId = id,
                        title = title,
                        description = body,
                        deepLink = deeplink?.let { mainLinkMapper.map(it) },
                        channelName = "default_channel"
                    )
                }
            }
            TYPE_NEW_AWARD -> {
                if (id != null) {
                    // Unlike the learning-program branch, the deeplink is used as received,
                    // without mapping.
                    notificationRepository.addNotification(
                        notificationId = id,
                        title = title,
                        description = body,
                        deepLink = deeplink,
                        channelName = "default_channel"
                    )
                }
            }
            TYPE_PROFILE -> {
                configurationManager
                    .getSupportModuleConfiguration("dashboard")
                    ?.let { module ->
                        if (id != null) {
                            // Opens the info page of the profile in the dashboard module.
                            notificationRepository.addNotification(
                                notificationId = id,
                                title = title,
                                description = body,
                                deepLink = ProfileFormatter().format(
                                    ProfileFormatterArguments(
                                        moduleId = module.id,
                                        screen = ProfilePage.INFO
                                    )
                                ),
                                channelName = "default_channel"
                            )
                        }
                    }
            }
            TYPE_DEEPLINK -> {
                if (id != null) {
                    if (deeplink != null) {
                        // Only the mapped link is inspected. The notification below still receives
                        // the unmapped deeplink.
                        val path = Url(mainLinkMapper.map(deeplink))
                        // A mapped link with fewer than two path segments is not a messages link.
                        if (path.pathSegments.getOrNull(1) == "messages") {
                            val message = MessageBean(
                                id = id,
                                text = body.replace("\n", "<br>"),
                                createdAt = sentTime / 1000
                            )
                            // For segments like [x, messages, feed] the news-feed counter grows by
                            // one. Any other third segment stores the message in the admin channel
                            // instead.
                            if (path.pathSegments.getOrNull(2) == "feed") {
                                isNewNewsFeedCounterProvider.add(1)
                            } else {
                                adminChannelProvider.addObject(message)
                            }

                            // Runs for both the feed and the admin-channel cases, provided the
                            // messages module is configured.
                            configurationManager
                                .getSupportModuleConfiguration("messages")
                                ?.let { module ->
                                    coroutineScope.launch {
                                        isNewEntityRepository.update(listOf(module.id))
                                    }
                                }
                        }
                    }
                    // Added whenever the id is present, even with no deeplink or a non-messages
                    // path.
                    notificationRepository.addNotification(
                        notificationId = id,
                        title = title,
                        description = body,
                        deepLink = deeplink,
                        channelName = "default_channel"
                    )
                }
            }
        }
    }

    /**
     * Values compared against the "type" key of incoming push data.
     */
    companion object {
        const val TYPE_MESSAGE = "message"
        const val TYPE_LP_TEST_CHECKED = "learning_program_test_checked"
        const val TYPE_OPEN_QUESTION = "evaluation_test_checked"
        const val TYPE_NEW_AWARD = "new_award_for_your_employee"
        const val TYPE_DEEPLINK = "deeplink"
        const val TYPE_PROFILE = "personal_data_status_change"
    }
}
