/*
 * Runs the splash screen's startup as a small state machine. load starts it at Wait with an
 * optional deeplink, and processState walks it forward: resolve the company id, load configuration
 * and branding, then either route to a login screen or sync locale and content, check for an
 * update and open the main screen. Progress and outcome go out through stateFlow, and branding
 * goes out through splashBackgroundFlow. When the user must choose, a dialog completes a
 * CompletableDeferred that the suspended step awaits. Errors that escape the chain reach load,
 * which maps them to navigation, waiting, a logout-and-retry, or an Error result.
 */
package com.elberex.authorization.screens.splash

import androidx.lifecycle.viewModelScope
import com.ixvator.support.chat_api.SupportChat
import com.ixvator.support.multichat_api.data.MultipleSupportSettings
import com.elberex.auth_api.usecase.HasUpdateUseCase
import com.elberex.auth_api.usecase.LogoutUseCase
import com.elberex.authorization.AuthRouter
import com.elberex.authorization.usecase.GetContentUseCase
import com.elberex.authorization.usecase.IsAuthorizedUseCase
import com.elberex.authorization.usecase.IsDataDroppedUseCase
import com.elberex.common.features.configuration.configuration_api.usecase.ConfigurationRepository
import com.elberex.core.experemental.screens.viewmodel.ElberexViewModel
import com.elberex.core.experemental.usecase.invoke
import com.elberex.core.experemental.usecase.onComplete
import com.elberex.core.features.locale.dialog.SelectContentLocaleDialog
import com.elberex.core.features.locale.usecase.ContentLanguageNotExistsThrowable
import com.elberex.core.features.locale.usecase.GetContentLocaleUseCase
import com.elberex.core.features.locale.usecase.SetContentLocaleUseCase
import com.elberex.core.screens.BaseRouter
import com.elberex.core.services.CodeException
import com.elberex.core.services.LocaleAnalytic
import com.elberex.core.services.LocaleModel
import com.elberex.core.services.LocaleRepository
import com.elberex.core.services.analytics.AuthAnalyticService
import com.elberex.core.services.configuration.data.ConfigurationBean
import com.elberex.core.usecase.DeleteUpdateApkUseCase
import com.elberex.deeplink_api.data.CompanyIdInfoModel
import com.elberex.deeplink_api.dialog.ChangeCompanyDialog
import com.elberex.deeplink_api.usecase.ConflictCompanyIdThrowable
import com.elberex.deeplink_api.usecase.GetCompanyIdUseCase
import com.elberex.deeplink_api.usecase.NoCompanyIdThrowable
import com.elberex.user_api.data.UserRepository
import com.elberex.user_api.data.model.UserModel
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.launch

class SplashViewModel(
    private val changeDialog: ChangeCompanyDialog,
    private val getCompanyIdUseCase: GetCompanyIdUseCase,
    private val isAuthorizedUseCase: IsAuthorizedUseCase,
    private val hasUpdateUseCase: HasUpdateUseCase,
    private val getConfigurationRepository: ConfigurationRepository,
    private val getContentUseCase: GetContentUseCase,
    private val logoutUseCase: LogoutUseCase,
    private val getContentLocaleUseCase: GetContentLocaleUseCase,
    private val setContentLocaleUseCase: SetContentLocaleUseCase,
    private val deleteUpdateApkUseCase: DeleteUpdateApkUseCase,
    private val authAnalyticService: AuthAnalyticService,
    private val localeAnalytic: LocaleAnalytic,
    private val isDataDroppedUseCase: IsDataDroppedUseCase,
    private val localeRepository: LocaleRepository,
    private val userRepository: UserRepository,
    private val supportChat: SupportChat
) : ElberexViewModel() {
    companion object {
        /**
         * CodeException codes for which load publishes WaitForUser instead of an Error result.
         */
        private val ignoreErrorCodeList = listOf(4009, 4010, 4011)
        /**
         * CodeException codes for which load logs out and then starts the whole sequence again
         * with the same deeplink.
         */
        private val logoutErrorCodeList = listOf(3001, 3009, 3000, 3010)
    }

    /**
     * Steps of the startup machine. Wait leads to Configure. Configure leads to Sync, to Login, or
     * back to Wait after an activity restart. Sync leads to Update, and Update leads to Complete
     * when no update exists.
     */
    sealed class State {
        data class Wait(val deeplink: String?) : State()
        data class Configure(val companyId: Int, val isUnited: Boolean) : State()
        data class Sync(val isDataDropped: Boolean) : State()
        data class Login(val isUnited: Boolean, val types: List<String>) : State()
        object Update : State()
        object Complete : State()
    }

    /**
     * Outcomes published on stateFlow for the screen to observe.
     */
    sealed class Result {
        class WaitForUser : Result()
        class Loading(val percent: Int) : Result()
        class Success : Result()
        class Error(val t: Throwable) : Result()
    }


    /**
     * Starts at Loading(0). receiveData raises the percent as content loads, and WaitForUser marks
     * a stop where the sequence hands control to another screen.
     */
    val stateFlow: MutableStateFlow<Result> = MutableStateFlow(Result.Loading(0))


    /**
     * No replay, so an emission only reaches collectors already subscribed. If none are
     * subscribed, the branding value is lost.
     */
    private val splashBackgroundFlow =
        MutableSharedFlow<ConfigurationRepository.BrandingModel?>()

    /**
     * Hands out the mutable flow itself rather than a read-only view.
     */
    fun getSplashBackgroundFlow(): MutableSharedFlow<ConfigurationRepository.BrandingModel?> {
        return splashBackgroundFlow
    }

    fun load(deeplink: String?) {
        // The whole chain runs in this one coroutine on the main dispatcher, so every uncaught
        // error from any step lands in the catch below.
        viewModelScope.launch(Dispatchers.Main) {
            try {
                processState(State.Wait(deeplink))
            } catch (e: Throwable) {
                when {
                    // Raised by getCompanyId when no company id can be resolved.
                    e is NoCompanyIdThrowable -> navigate(AuthRouter.toUnitedUrlScreen())
                    e is CodeException && ignoreErrorCodeList.contains(e.code) -> stateFlow.emit(Result.WaitForUser())
                    // Logging out re-enters load, which restarts from Wait with the same deeplink.
                    e is CodeException && logoutErrorCodeList.contains(e.code) -> logout(deeplink)
                    else -> stateFlow.emit(Result.Error(e))
                }

                // Printed for every caught error, including those that only cause navigation or
                // waiting.
                e.printStackTrace()
            }
        }
    }

    private fun logout(deeplink: String?) {
        // load is called again with the same deeplink from the onComplete callback of the logout
        // use case.
        logoutUseCase.invoke(Unit).onComplete { load(deeplink) }
    }

    private suspend fun getCompanyId(deeplink: String?): CompanyIdInfoModel {
        // A deferred lets either the direct result or a later dialog answer feed the single await
        // at the end.
        val defer = CompletableDeferred<CompanyIdInfoModel>()
        try {
            defer.complete(getCompanyIdUseCase.execute(deeplink))
        } catch (throwable: Throwable) {
            when (throwable) {
                is ConflictCompanyIdThrowable -> {
                    // On a company conflict the user picks one in a dialog. A true flag completes
                    // with toCompany, a false flag with fromCompany, and both mark the result as
                    // united. The await below stays suspended until the listener fires.
                    dialog(changeDialog(listener = { from ->
                        if (from) {
                            defer.complete(CompanyIdInfoModel(throwable.toCompany, true))
                        } else {
                            defer.complete(CompanyIdInfoModel(throwable.fromCompany, true))
                        }
                    }))
                }
                else -> throw throwable
            }
        }

        return defer.await()
    }

    private suspend fun receiveConfiguration(companyId: Int): ConfigurationBean {
        // Configuration is loaded for the resolved company id and also decides the support chat
        // settings and the auth types.
        val config = getConfigurationRepository.getConfiguration(companyId)


        // Each support chat variant maps to its matching settings. Intercom carries no
        // userAuthKey, and a missing chat passes null to initialize.
        val supportSettings = when (val chat = config.supportChat) {
            null -> null
            is ConfigurationBean.SupportChat.Carrot ->
                MultipleSupportSettings.Carrot(chat.apiKey, chat.appId, chat.userAuthKey)
            is ConfigurationBean.SupportChat.Dashly ->
                MultipleSupportSettings.Dashly(chat.apiKey, chat.appId, chat.userAuthKey)
            is ConfigurationBean.SupportChat.Intercom ->
                MultipleSupportSettings.Intercom(chat.apiKey, chat.appId)
        }

        supportChat.initialize(supportSettings)

        return config
    }

    private suspend fun checkLocale() {
        // Same deferred pattern as getCompanyId. Here other errors go through
        // completeExceptionally, so the await below rethrows them to load.
        val defer = CompletableDeferred<LocaleModel>()
        try {
            defer.complete(getContentLocaleUseCase.execute(Unit))
        } catch (throwable: Throwable) {
            when (throwable) {
                is ContentLanguageNotExistsThrowable -> {
                    // When no content language is set, the user picks from the offered locales and
                    // that choice completes the deferred.
                    dialog(SelectContentLocaleDialog(throwable.locales) { model ->
                        defer.complete(model)
                    })
                }
                else -> defer.completeExceptionally(throwable)
            }
        }

        val model = defer.await()
        // The locale is stored whether it came from the use case or from the dialog.
        setContentLocaleUseCase.execute(model)
    }

    private suspend fun receiveData(isDataDropped: Boolean) {
        // Paired with the stop call at the end, which is skipped if loading or fetching the user
        // throws.
        authAnalyticService.startLoadingPerformanceEvent(isDataDropped)
        val defer = CompletableDeferred<Unit>()
        // Upstream work runs on IO while collection stays on the caller's main dispatcher. Each
        // progress value becomes Loading(progress), for example 40 becomes Loading(40).
        getContentUseCase.execute(GetContentUseCase.Arguments(false))
            .flowOn(Dispatchers.IO)
            .onCompletion { defer.complete(Unit) }
            .collect { progress -> stateFlow.emit(Result.Loading(progress)) }
        defer.await()

        // The user is fetched only after content has loaded, and is then registered with the
        // support chat.
        userRepository.fetch(true)
        val user = userRepository.getUser()
        supportChat.setUser(toSupportUser(user))

        authAnalyticService.stopLoadingPerformanceEvent(isDataDropped)
    }

    private suspend fun hasUpdate(): Boolean =
        try {
            hasUpdateUseCase.execute(Unit)
        } catch (e: Throwable) {
            false
        }

    private suspend fun isAuthorized(): Boolean =
        isAuthorizedUseCase.execute(Unit)

    private suspend fun isDataDropped(): Boolean =
        isDataDroppedUseCase.execute(Unit)

    /**
     * Each call computes the next state and recurses while it differs from the current one. Login,
     * Update with a pending update, and Complete return themselves and end the chain. Data classes
     * compare by value, and the object states compare by identity.
     */
    private suspend fun processState(state: State) {
        val newState: State = when (state) {
            is State.Configure -> processConfigure(state)

            is State.Wait -> {
                // Destructures CompanyIdInfoModel into id and united by component order.
                val (id, united) = getCompanyId(state.deeplink)
                State.Configure(id, united)
            }

            is State.Login -> {
                // Only known auth types are passed on to the login screens
                val types = state.types.mapNotNull { type ->
                    when (type) {
                        "sms" -> "type_sms"
                        "login" -> "type_login"
                        "integration" -> "type_integration"
                        else -> null
                    }
                }

                // types holds only the recognised entries. For example, ["sms","email","login"]
                // becomes ["type_sms","type_login"]. isUnited, carried from Configure, chooses
                // which login screen opens.
                if (state.isUnited) {
                    navigate(AuthRouter.toUnitedLoginScreen(types))
                } else {
                    navigate(AuthRouter.toLoginScreen(types))
                }

                // Returning the same state stops the recursion, so nothing further runs after the
                // login screen opens.
                stateFlow.emit(Result.WaitForUser())

                state
            }

            is State.Sync -> {
                // The content locale is settled before the content download starts.
                checkLocale()
                receiveData(state.isDataDropped)

                State.Update
            }

            is State.Update -> {
                // With an update pending, the update screen opens and the sequence stops here.
                // Otherwise it moves on to Complete.
                if (hasUpdate()) {
                    navigate(AuthRouter.toUpdateScreen())

                    stateFlow.emit(Result.WaitForUser())

                    state
                } else {
                    State.Complete
                }
            }

            is State.Complete -> {
                // The downloaded update package is deleted before Success is published and the
                // main screen opens.
                cleanUpdate()

                stateFlow.emit(Result.Success())

                navigate(AuthRouter.toMainScreen())

                state
            }
        }
        if(newState != state) {
            processState(newState)
        }
    }

    private suspend fun processConfigure(state: State.Configure): State {
        // Paired with the stop call below, which is reached only if no step in between throws.
        authAnalyticService.startLoadingConfigEvent()

        val config = receiveConfiguration(state.companyId)
        // These auth type strings are used only when the result is Login.
        val types = config.authTypes.map { it.type }

        val isAuthorized = isAuthorized()

        if(!isAuthorized) {
            // Without authorization, the support chat user is cleared.
            supportChat.setUser(null)
        }

        // Suspends until every current collector has received the branding.
        splashBackgroundFlow.emit(getConfigurationRepository.getBranding())

        val newState = when {
            // A missing interface locale is handled before authorization is checked. The default
            // locale is set, reported, and the activity restarts.
            localeRepository.isInterfaceLocaleExists().not() -> {
                val local = localeRepository.getInterfaceLocaleSameDefault()
                localeRepository.setInterfaceLocale(local)

                localeAnalytic.sendInterfaceLocaleNotExistsEvent(
                    localeRepository.getInterfaceLanguage(),
                    local,
                    localeRepository.getInterfaceLocaleList()
                )

                navigate(BaseRouter.restartActivity(null))
                // Leads processState back to Wait with no deeplink, so the company id is resolved
                // again.
                State.Wait(null)
            }

            isAuthorized -> {
                // Authorized users go to Sync, carrying the data-dropped flag into the loading
                // analytics.
                val isDataDropped = isDataDropped()
                State.Sync(isDataDropped)
            }

            else -> {
                State.Login(state.isUnited, types)
            }
        }

        authAnalyticService.stopLoadingConfigEvent()

        return newState
    }

    private suspend fun cleanUpdate() {
        deleteUpdateApkUseCase.execute(Unit)
    }


    /**
     * Follows child links down to the deepest group. For example, A→B→C returns C.
     */
    private fun last(group: UserModel.Group): UserModel.Group {
        var current: UserModel.Group = group

        while (true) {
            val childValue = current.child ?: break
            current = childValue
        }

        return current
    }

    /**
     * Turns the user model into the support chat profile. For forms, each answer name maps to its
     * id and value. With associate, a duplicate group or form name keeps only its last entry.
     */
    private fun toSupportUser(user: UserModel): SupportChat.User {
        return SupportChat.User(
            id = user.id,
            login = user.login,
            name = user.firstName,
            role = when (user.isManager) {
                // isManager chooses between the two support roles.
                true -> SupportChat.User.Role.Manager
                false -> SupportChat.User.Role.User
            },
            groups = user
                .groups
                .associate { group ->
                    val lastChild = last(group)
                    // The key is the top-level group's name, and the value holds the id and name
                    // of its deepest child.
                    group.name to SupportChat.User.Group(
                        id = lastChild.id,
                        name = lastChild.name
                    )
                },
            form = user
                .formAnswers
                .associate { form ->
                    form.name to SupportChat.User.Group(
                        id = form.id,
                        name = form.value
                    )
                }
        )
    }
}
