package com.elberex.profile.screens.dashboard

import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.viewModelScope
import com.elberex.common_utils.navigation.Navigation
import com.elberex.commonresources.views.CounterBadge
import com.elberex.core.R_2
import com.elberex.core.data.LinkUseTokenComponent
import com.elberex.core.data.Reward
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.features.is_new.data.IsNewEntityRepository
import com.elberex.core.gone
import com.elberex.core.services.ModuleAvailabilityProvider
import com.elberex.core.services.ModuleDescriptionProvider
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.utils.ViewUtils
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.view.results_widget.Widget
import com.elberex.core.visible
import com.elberex.profile.screens.dashboard.adapter.favorites.FavoriteClickArguments
import com.elberex.profile.screens.profile.ProfileMainInteractor
import com.elberex.screens.android.app.activity.ContainerActivity
import com.elberex.user_api.data.UserRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * The dashboard's state: the widget list (from the server, or the device's own widgets when
 * offline or the request fails), the toolbar (title, new-item dot, unread messages) and the
 * user's avatar; likes, rewards seen, favorites and token links go through the interactor.
 */
class DashboardViewModel(
    private val profileMainInteractor: ProfileMainInteractor,
    private val userRepository: UserRepository,
    private val moduleDescriptionProvider: ModuleDescriptionProvider,
    private val availabilityProvider: ModuleAvailabilityProvider,
    private val networkStateProvider: NetworkStateProvider,
    private val isNewEntityRepository: IsNewEntityRepository
) : ElberexViewModel() {

    /** What the toolbar shows; [messages] is null when there is no messages module. */
    class ToolbarState(val title: String, val isNew: Boolean, val messages: Messages?) {

        class Messages(val count: Int)

        /**
         * Applies this state: title, menu icon (with its new-item dot) that opens the drawer, and
         * the messages item with its unread count (hidden without a messages module).
         */
        fun setupMenuItem(
            toolbar: ElberexToolbar,
            menuView: View?,
            badge: CounterBadge?,
            messagesItem: MenuItem,
            sendAction: (String) -> Unit
        ) {
            toolbar.title = title
            menuView?.let { view ->
                view.findViewById<ImageView>(R_2.id.is_new)?.apply { if (isNew) visible() else gone() }
                toolbar.navigationIcon = ViewUtils.convertLayoutToImage(toolbar.context, view)
            }
            messages?.let {
                badge?.count = it.count
                messagesItem.isVisible = true
            } ?: run {
                messagesItem.isVisible = false
            }
            toolbar.setNavigationOnClickListener {
                sendAction("dashboard_menu_btn")
                (toolbar.context as? ContainerActivity)?.openDrawer()
            }
        }
    }

    private val widgets = MutableStateFlow<List<Widget>?>(null)
    private val toolbarUpdates = MutableSharedFlow<Unit>(replay = 1)
    private val avatar = MutableStateFlow<String?>(null)

    val widgetsFlow: Flow<List<Widget>> get() = widgets.filterNotNull()

    val userAvatar: Flow<String> get() = avatar.filterNotNull()

    fun isOnline(): Boolean = networkStateProvider.isConnected

    /** Shows what there is at once: the last list if there is one, else a fresh request. */
    fun requestAnyData() {
        if (widgets.value == null) requestUpdate()
    }

    /** Asks the server for the widgets (the device's own when offline or on failure). */
    fun requestUpdate() {
        viewModelScope.launch {
            widgets.value = loadWidgets()
            toolbarUpdates.emit(Unit)
            runCatching { userRepository.getUser() }.getOrNull()?.let { avatar.value = it.avatar.url }
        }
    }

    private suspend fun loadWidgets(): List<Widget> {
        if (isOnline()) {
            try {
                val user = userRepository.getUser()
                return profileMainInteractor.getWidgets(user.id, user.id).widgets
            } catch (e: Exception) {
                if (e !is java.io.IOException) message(CommonMessage.error(e))
            }
        }
        return try {
            profileMainInteractor.getLocalWidgets(if (isOnline()) OFFLINE_REASON_ERROR else OFFLINE_REASON_NO_NETWORK).widgets
        } catch (e: Exception) {
            message(CommonMessage.error(e))
            emptyList()
        }
    }

    /** The toolbar of module [moduleId]: redrawn after each update of the dashboard. */
    fun getToolbarFlow(moduleId: Int): Flow<ToolbarState> = toolbarUpdates.map {
        val title = moduleDescriptionProvider.getModuleDescription(moduleId)?.title.orEmpty()
        val isNew = runCatching { isNewEntityRepository.hasIsNew() }.getOrDefault(false)
        val messages = if (availabilityProvider.isModuleAvailable("messages")) {
            ToolbarState.Messages(runCatching { profileMainInteractor.getMessagesCount() }.getOrDefault(0))
        } else {
            null
        }
        ToolbarState(title, isNew, messages)
    }

    /** Likes (1) or unlikes (0) a discover video; [onDone] redraws its card. */
    fun sendLike(id: Int, liked: Int, onDone: () -> Unit) {
        viewModelScope.launch {
            try {
                profileMainInteractor.sendLike(id, liked)
            } catch (e: Exception) {
                message(CommonMessage.error(e))
            }
            onDone()
        }
    }

    /** Marks a reward of the rewards module [moduleId] as seen. */
    fun sendRewardIsNew(moduleId: Int, reward: Reward) {
        viewModelScope.launch {
            runCatching { profileMainInteractor.sendRewardIsNew(moduleId, reward) }
        }
    }

    /** The link [url], with the user's token when [useToken] (an info material [entityId] is then seen). */
    fun getExternalLinkFlow(moduleId: Int, entityId: Int, url: String, useToken: Boolean): Flow<String> = flow {
        runCatching { profileMainInteractor.clearInfoIsNew(moduleId, entityId) }
        emit(profileMainInteractor.getExternalLink(url, useToken))
    }

    /** Opens a purchased info material's link (with the token when it asks for one). */
    suspend fun openLinkUseToken(moduleId: Int, entityId: Int, link: LinkUseTokenComponent) {
        try {
            getExternalLinkFlow(moduleId, entityId, link.url, link.useTokenIntegration).collect {
                navigate(Navigation.Url(it))
            }
        } catch (e: Exception) {
            message(CommonMessage.error(e))
        }
    }

    /** Removes a favorite of [type] tapped on the dashboard; [callback] takes it off the list. */
    suspend fun clickOnFavorite(arg: FavoriteClickArguments, type: String, callback: ((Any) -> Unit)?) {
        try {
            arg.removeFavoriteEntity(type)
            callback?.invoke(Unit)
        } catch (e: Exception) {
            message(CommonMessage.error(e))
        }
    }

    private companion object {
        const val OFFLINE_REASON_NO_NETWORK = 0
        const val OFFLINE_REASON_ERROR = 1
    }
}
