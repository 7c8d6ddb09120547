/*
 * Drives a login screen where the user picks a saved domain or types one in, then loads that
 * domain's configuration. Saved domains come from DomainRepository into domainFlow. Both the pick
 * and the typed entry go through requestConfiguration, which sets up the support chat and emits
 * the allowed auth types. Progress is published through state: Loading, then Input, then Loading
 * again, then Success, or Error carrying the failing domain name and exception. Repository calls
 * run on Dispatchers.IO inside viewModelScope coroutines, and dialogs are handed to the base
 * class's dialog().
 */
package com.elberex.authorization.screens.united_url_login

import androidx.lifecycle.viewModelScope
import com.ixvator.support.chat_api.SupportChat
import com.ixvator.support.multichat_api.data.MultipleSupportSettings
import com.elberex.authorization.dialogs.RemoveDomainDialog
import com.elberex.authorization.dialogs.UnitedLoginHelpDialog
import com.elberex.common.features.configuration.configuration_api.data.DomainItem
import com.elberex.common.features.configuration.configuration_api.data.repository.DomainRepository
import com.elberex.common.features.configuration.configuration_api.usecase.ConfigurationRepository
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.screens.support_chooser.EmailAppLauncher
import com.elberex.core.services.analytics.AuthAnalyticService
import com.elberex.core.services.configuration.data.ConfigurationBean
import com.elberex.core.services.network.NetworkStateProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.net.UnknownHostException

class UnitedUrlViewModel(
    private val analyticService: AuthAnalyticService,
    private val emailAppLauncher: EmailAppLauncher,
    private val configurationRepository: ConfigurationRepository,
    private val domainRepository: DomainRepository,
    private val networkStateProvider: NetworkStateProvider,
    private val supportChat: SupportChat,
) : ElberexViewModel() {

    /**
     * Starts in Loading, so the screen waits until request() has loaded the domain list.
     */
    val state: MutableStateFlow<State> = MutableStateFlow(State.Loading())
    val domainFlow = MutableStateFlow<List<DomainItem>>(listOf())

    fun request() {
        viewModelScope.launch {
            try {
                // updateDomains catches its own failures, so a failed list load still moves on to
                // Input with whatever domainFlow already held.
                updateDomains()
                state.emit(State.Input())
            } catch (e: Throwable){
                state.emit(State.Error( domain = null, error = e))
            }
        }
    }

    private suspend fun updateDomains() {
        try {
            val domainsList = withContext(Dispatchers.IO){
                domainRepository.getList()
            }
            domainFlow.emit(domainsList)
        } catch (e: Throwable){
            // On failure domainFlow keeps its previous value, which is an empty list on the first
            // load.
            e.printStackTrace()
        }
    }

    fun onHelpClick(){
        analyticService.sendHowToSigninEvent()
        dialog(UnitedLoginHelpDialog(emailAppLauncher))
    }

    fun onDomainClick(domain: DomainItem){
        viewModelScope.launch {
            try {
                // The lazy message block throws UnknownHostException itself. An offline tap
                // therefore fails with that exception instead of IllegalStateException and lands
                // in the catch with the domain's name.
                check(networkStateProvider.isConnected()) {
                    throw UnknownHostException()
                }
                requestConfiguration(domain.id)
                // Sent only after requestConfiguration returned without throwing.
                analyticService.sendClickOnDomainEvent()
            } catch (e: Throwable){
                state.emit(
                    State.Error( domain = domain.name, error = e)
                )
            }
        }
    }

    fun onRemoveDomainClick(domain: DomainItem){
        dialog(RemoveDomainDialog(domain.name) { confirm ->
            if (confirm)
                // Removal runs only when the dialog is confirmed. A cancel records an analytics
                // event instead.
                viewModelScope.launch {
                    try {
                        withContext(Dispatchers.IO) {
                            domainRepository.remove(domain.id)
                        }
                        analyticService.sendDeleteDomainEvent()
                    } catch (e: Throwable) {
                        e.printStackTrace()
                        state.emit(State.Error( domain = domain.name, error = e)
                        )
                    }
                }
            else analyticService.sendCancelDeleteDomainEvent()
        })
    }

    fun onDomainInput(url: String) {
        viewModelScope.launch {
            try {
                // A domain whose name is already known reuses its id. Otherwise the typed url is
                // added and marked active before the configuration is fetched.
                val id = withContext(Dispatchers.IO) {
                    val domain = configurationRepository
                        .findDomainByName(url)
                    when (domain) {
                        null -> {
                            val configId = domainRepository.add(url)
                            // The second argument is true only when the url contains "auth-dev".
                            // For example, "a.auth-dev.b" gives true and "example.com" gives
                            // false.
                            domainRepository.setActive(configId, url.contains("auth-dev"))
                            configId
                        }
                        else -> domain.id
                    }
                }
                requestConfiguration(id)
                analyticService.sendCorrectDomainEvent()
            } catch (e: Throwable){
                // Any failure, whether while resolving the id or while fetching the configuration,
                // reports the typed url and counts as an incorrect domain.
                state.emit( State.Error( domain = url, error = e))
                analyticService.sendIncorrectDomainEvent()
            }
        }
    }

    private suspend fun requestConfiguration(domainId: Int){
        // Loading is emitted before the fetch. If the fetch throws, state stays Loading until the
        // caller's catch emits Error.
        state.emit(State.Loading())
        val configuration = withContext(Dispatchers.IO){
            configurationRepository.getConfiguration(
                id = domainId
            )
        }
        // Each provider's fields are copied into the matching settings type, and a configuration
        // without a chat passes null to initialize.
        supportChat.apply {
            initialize(
                when (val chat = configuration.supportChat) {
                    is ConfigurationBean.SupportChat.Carrot -> MultipleSupportSettings.Carrot(
                        chat.apiKey,
                        chat.appId,
                        chat.userAuthKey
                    )
                    is ConfigurationBean.SupportChat.Dashly -> MultipleSupportSettings.Dashly(
                        chat.apiKey,
                        chat.appId,
                        chat.userAuthKey
                    )
                    is ConfigurationBean.SupportChat.Intercom -> MultipleSupportSettings.Intercom(
                        chat.apiKey,
                        chat.appId
                    )
                    null -> null
                }
            )
            // Called after initialize, so the chat starts with no user attached.
            setUser(null)
        }
        // Unknown auth types from the server are skipped
        val authTypes = configuration.authTypes.mapNotNull { type ->
            when (type.type) {
                "sms" -> "type_sms"
                "login" -> "type_login"
                "integration" -> "type_integration"
                else -> null
            }
        }
        // For example, server types "sms", "password", "login" become ["type_sms", "type_login"].
        state.emit(State.Success(authTypes))
    }

    /**
     * Loading and Input are classes rather than objects, so each emit creates a new instance.
     * Because these classes don't override equals, the StateFlow treats every new instance as a
     * change.
     */
    sealed class State{
        class Loading : State()
        class Input : State()
        class Success(val authTypes: List<String>)  : State()
        class Error(val domain: String?, val error: Throwable) : State()
    }
}
