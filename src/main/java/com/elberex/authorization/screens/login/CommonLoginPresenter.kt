/*
 * Base presenter for the login screens, bridging the interactor, the router and the view. Creating
 * the view loads the auth components, which are either rendered or reported as empty to the
 * wrapper listener, and then the registration and back buttons are updated. saveAuthResult turns a
 * login response into stored login data, verification requirements and navigation past login, or
 * into an error reaction chosen by code. The language picker may first ask to delete downloads,
 * then applies the new locale and restarts the activity. Services are fetched from the application
 * assembly on first use, and two main-thread coroutine scopes run the async work.
 */
package com.elberex.authorization.screens.login

import com.elberex.authorization.AuthRouter
import com.elberex.authorization.ErrorHandler
import com.elberex.authorization.data.requests.LoginError
import com.elberex.authorization.data.requests.LoginRequestBean
import com.elberex.authorization.services.UserVerificationStorage
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.api.LoginBean
import com.elberex.core.data.api.ProfileBean
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.di.annotations.IsUnitedBuild
import com.elberex.core.dialogs.RemoveAllContentDialog
import com.elberex.core.events.CoreEvents
import com.elberex.core.screens.blocking_message.BlockingMessageDataStorage
import com.elberex.core.screens.wrapper_screen.ChildWrapperEmptyInterface
import com.elberex.core.services.LocaleAnalytic
import com.elberex.core.services.LocaleRepository
import com.elberex.core.services.analytics.AuthAnalyticService
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.repository.MainThreadEmitBuilder
import com.elberex.core.services.repository.runCoroutine
import com.elberex.core.toBoolean
import com.elberex.core.usecase.GetDownloadsUseCase
import com.elberex.core.usecase.RemoveDownloadsUseCase
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.screen.list.ListPresenter
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class CommonLoginPresenter :
    ListPresenter<AuthRouter, CommonLoginView, CommonLoginInteractor, ScreenArguments>(),
    OnComponentClickListener,
    ChildWrapperEmptyInterface {

    // region Dependencies
    private val errorHandler: ErrorHandler
            by lazy { BaseApp.getApplication().assembly.getInstance(ErrorHandler::class.java) }

    internal val blockingMessageDataStorage: BlockingMessageDataStorage
            by lazy {
                BaseApp.getApplication().assembly.getInstance(BlockingMessageDataStorage::class.java)
            }
    internal val verificationStorage: UserVerificationStorage
            by lazy {
                BaseApp.getApplication().assembly.getInstance(UserVerificationStorage::class.java)
            }
    protected val configurationManager: ConfigurationManager
            by lazy {
                BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)
            }
    val analyticService: AuthAnalyticService
            by lazy {
                BaseApp.getApplication().assembly.getInstance(AuthAnalyticService::class.java)
            }
    protected val localeAnalytic: LocaleAnalytic
            by lazy { BaseApp.getApplication().assembly.getInstance(LocaleAnalytic::class.java) }
    internal val localeRepository: LocaleRepository
            by lazy {
                BaseApp.getApplication().assembly.getInstance(LocaleRepository::class.java)
            }
    /**
     * Main-thread scope with a plain Job, used only by the language-change flow and its dialog
     * callback; an uncaught failure in one launched coroutine cancels this scope for later
     * launches too.
     */
    internal val coroutineScope = CoroutineScope(Dispatchers.Main + Job())
    internal val removeDownloadsUseCase: RemoveDownloadsUseCase
            by lazy {
                BaseApp.getApplication().assembly.getInstance(RemoveDownloadsUseCase::class.java)
            }
    internal val getDownloadsUseCase: GetDownloadsUseCase
            by lazy {
                BaseApp.getApplication().assembly.getInstance(GetDownloadsUseCase::class.java)
            }
    /**
     * Main.immediate starts saveAuthResult's coroutine without re-dispatching when already on the
     * main thread, and the SupervisorJob keeps one failed launch from cancelling the next.
     */
    private val scope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())
    // endregion

    // region Fields
    protected var data: List<ComponentData>? = null
    // endregion

    // region Lifecycle
    override fun viewCreated() {
        super.viewCreated()
        // The first load of the auth components happens as soon as the view exists.
        onRefresh()
    }

    override fun showed() {
        super.showed()
        // Each time the screen becomes visible, login data entered earlier is cleared and the
        // shown language is synced with the repository.
        interactor.clearLoginData()
        view.setInterfaceLanguage(localeRepository.interfaceLanguage)
    }
    // endregion

    // region DataSource
    override fun onRefresh() {
        super.onRefresh()
        // Progress fades in on start and fades out in the completion callback, which also
        // refreshes the registration and back buttons.
        interactor.getAuth(
            MainThreadEmitBuilder<List<ComponentData>>()
                .onStart { view.fadeInProgress() }
                .onSuccess { components, _ ->
                    data = components
                    // A null or empty list goes to onEmpty instead of rendering a blank list; the
                    // assertion below relies on this check of the same property.
                    if (!data.isNullOrEmpty()) {
                        view.setData(data!!)
                    } else {
                        onEmpty()
                    }
                }
                .onError { view.showConnectionError() }
                .onCompleted {
                    view.fadeOutProgress()
                    onGetAuthComplete()
                }
                .build()
        )
    }

    /** Nothing to sign in with: the wrapper shows its empty screen instead. */
    private fun onEmpty() {
        // If no listener is attached, an empty result has no visible effect.
        listener?.onEmpty()
    }
    // endregion

    // region View requests
    open fun onGetAuthComplete() {
        updateRegistrationButton()
        updateBackButton()
    }

    open fun canShowRegistration(): Boolean =
        configurationManager.configuration.isRegistrationEnabled

    open fun needShowArrowBack(): Boolean {
        // Both conditions must hold: with router length 1 the arrow is hidden even on a non-first
        // screen, and with length 2 it shows only if this screen is not the router's first.
        if (router.length > 1 && !router.isFirstScreen(screen)) {
            return true
        }
        return false
    }

    fun onRegistrationClick() {
        // Offline users get the connection error before either registration path is tried.
        if (interactor.isOnline.not()) {
            view.showConnectionError()
            return
        }

        // With login/password sign-in, registration is an in-app screen; otherwise a registration
        // link is fetched from the server and opened, with progress shown meanwhile.
        if (interactor.isLoginPassEnabled()) {
            router.startRegistrationScreen()
        } else {
            runCoroutine {
                execute { interactor.getRegistrationLink() }
                onStart { view.fadeInProgress() }
                onSuccess { link, _ -> router.openRegistrationLink(link) }
                onCompleted { view.fadeOutProgress() }
            }
        }
    }

    /**
     * Runs command at once unless this is a united build and a stored old company id is non-zero
     * and differs from the current one; e.g. old 5 and current 7 show the warning, old 0 runs
     * directly.
     */
    protected fun checkOldCompanyForUnitedBuild(command: () -> Unit) {
        val oldCompanyId = interactor.oldCompanyId
        val currentCompanyId = interactor.currentCompanyId

        val isUnitedBuild = BaseApp.getApplication().assembly.getNamedInstance(
            Boolean::class.javaObjectType, IsUnitedBuild::class.java
        )

        if (isUnitedBuild && oldCompanyId != 0 &&
            oldCompanyId != interactor.currentCompanyId
        ) {
            interactor.getDomains(
                currentCompanyId,
                oldCompanyId,
                MainThreadEmitBuilder<Pair<String, String>>()
                    .onSuccess { pair, _ ->
                        val oldDomain = pair.first
                        // pair.first is used as the old company's domain and pair.second as the
                        // current one, matching the argument order passed to getDomains.
                        val currentDomain = pair.second
                        // The command runs only from the warning's confirm callback; if the domain
                        // lookup fails, the error is shown and the command does not run.
                        view.showWarningDeletingStatistics(oldDomain, currentDomain) {
                            command.invoke()
                        }
                    }
                    .onError { view.showConnectionError() }
                    .build()
            )
        } else {
            command.invoke()
        }
    }

    /**
     * A non-null success wins over any error in the same response; if both are null nothing
     * happens.
     */
    fun saveAuthResult(auth: LoginRequestBean, authType: String? = null) {
        val success: LoginBean? = auth.success
        val error = auth.error

        if (success != null) {
            scope.launch {
                val profile = success.profile
                // The blocking-message flag is written before the profile check, so it is set even
                // when the profile is missing; only the value 1 means true.
                blockingMessageDataStorage.setBlockingMessageFlag(success.user_state.hasBlockedMessages == 1)
                if (profile == null) {
                    // A success without a profile falls back to the error code, or 0 when there is
                    // no error.
                    showError(error?.code ?: 0)
                    return@launch
                } else {
                    analyticService.sendAuthSuccessEvent()
                    // A different stored previous user id fires DataDrop before the new login is
                    // saved.
                    if (interactor.getIntFromStore("SP_PREVIOUS_ID") != profile.id)
                    // если пользователь изменился
                        BaseApp.getApplication().appEventBus.fireEventOnUiThread(CoreEvents.DataDrop())

                    // Saving runs on IO and completes before the verification storage is filled
                    // and navigation starts.
                    withContext(Dispatchers.IO) {
                        // сохраняем в БД полученные данные о запросе на авторизацию
                        interactor.saveLoginBean(success, authType)
                    }
                    // получаем список полей, которых не хватает
                    verificationStorage.set(
                        (profile.needVerify?.userFields ?: listOf()) +
                            if (profile.needVerify?.groups?.isNotEmpty() == true) {
                                // One extra element is always appended: FIELD_GROUPS when groups
                                // need verification, otherwise an empty string; e.g. userFields
                                // ["email"] with no groups gives ["email", ""].
                                ProfileBean.FIELD_GROUPS
                            } else {
                                ""
                            }
                    )
                    verificationStorage.setGroupsIdsForVerification(
                        profile.needVerify?.groups ?: listOf()
                    )
                    interactor.updateCurrentCompany()
                    verificationStorage.setNeedToAcceptLicense(
                        success.profile.isNeedLicenseAgree().toBoolean()
                    )
                    // Navigation comes last, after company, verification and license state are
                    // stored.
                    router.navigate(AuthRouter.toAfterLoginScreen())
                }
            }
        } else if (error != null) {
            // Every error path clears the view cache before reacting to the code.
            view.clearCache()
            when (error.code) {
                3017 -> {
                    // The lock duration comes from a LoginError log; any other log type, or none,
                    // gives 0.
                    val expires = (error.log as? LoginError)?.expiresIn ?: 0
                    updateUserCredentials()
                    router.startLoginLockScreen(expires)
                }
                -1 -> {
                    // Code -1 gets the settings error instead of a toast.
                    view.showSettingsError()
                }
                else -> showError(error.code)
            }
        }
    }

    /**
     * Hook for subclasses, called before the lock screen opens for code 3017.
     */
    open fun updateUserCredentials() {
        // do nothing
    }

    fun showError(code: Int) {
        // Code 1009 shows no toast; every other code is turned into text by errorHandler.
        if (code == 1009) {
            return
        }
        val errorStr = errorHandler.getStringForErrorWithContext(code)
        view.showToast(errorStr)
    }

    private fun updateRegistrationButton() {
        if (canShowRegistration()) {
            val registrationData = interactor.createRegistrationButtonComponent()
            // Title and description are read from the component map by class key; a missing or
            // mistyped entry passes null to the view.
            val title =
                (registrationData.data[TitleComponent::class.java] as? TitleComponent)?.title
            val description =
                (registrationData.data[DescriptionComponent::class.java] as? DescriptionComponent)?.description
            view.showRegistrationButton(title, description)
        } else {
            view.hideRegistrationButton()
        }
    }

    fun updateBackButton() {
        if (needShowArrowBack()) {
            view.showBackButton()
        } else {
            view.hideBackButton()
        }
    }

    override fun onComponentClick(item: ComponentData, argument: String?) {
        // nothing to do
    }

    fun onLoginHelpClick(isShowRestoreBtn: Boolean = false) {
        // The restore button is hidden unless a caller passes true.
        router.navigate(AuthRouter.toLoginHelpScreen(isShowRestoreBtn))
    }

    fun onSelectLanguageClick() {
        // The callback runs once the user picks a locale from the interface locale list.
        view.showSelectInterfaceLangDialog(localeRepository.interfaceLocaleList) { newLocale ->
            coroutineScope.launch {
                val currentLocale = withContext(Dispatchers.IO) {
                    localeRepository.interfaceLocale
                }

                // Picking the locale already in use does nothing further.
                if (currentLocale == newLocale) {
                    return@launch
                }

                val downloads = withContext(Dispatchers.IO) {
                    getDownloadsUseCase.get()
                }

                // The deferred bridges the dialog's callback back into this coroutine: await
                // suspends until the user answers, or returns at once when there is nothing to
                // delete.
                val removeContentResultDeferred = CompletableDeferred<Boolean>()

                if (downloads.isNotEmpty()) {
                    // Downloads without a downloadable count as 0 bytes; e.g. sizes 10 and null
                    // give 10.
                    val totalSize = downloads.sumOf { it.downloadable?.size ?: 0L }
                    val dialog = RemoveAllContentDialog(totalSize) { isOkClick ->
                        coroutineScope.launch {
                            // On OK the downloads are removed on IO before the deferred completes,
                            // so the locale changes only after deletion.
                            if (isOkClick) {
                                withContext(Dispatchers.IO) {
                                    removeDownloadsUseCase.remove(downloads)
                                }
                                removeContentResultDeferred.complete(true)
                            } else {
                                removeContentResultDeferred.complete(false)
                            }
                        }
                    }
                    view.showDialog(dialog)
                } else {
                    removeContentResultDeferred.complete(true)
                }

                val removeContentResult = removeContentResultDeferred.await()

                // If the user declined, neither locale nor content changes.
                if (removeContentResult) {
                    view.setInterfaceLanguage(newLocale)
                    localeRepository.interfaceLocale = newLocale
                    // The content locale is switched along with the interface locale.
                    localeRepository.contentLocale = newLocale
                    analyticService.sendSettingsChangeLanguageInterfaceEvent()
                    view.fadeInProgress()
                    withContext(Dispatchers.IO) {
                        // applyInterfaceLocale runs on IO while progress is shown.
                        localeRepository.applyInterfaceLocale()
                    }
                    view.fadeOutProgress()
                    // The analytics event gets both the old and the new locale, read before the
                    // change.
                    localeAnalytic.sendChangeInterfaceLocale(
                        currentLocale,
                        newLocale,
                        localeRepository.defaultInterfaceLocale,
                        localeRepository.interfaceLocaleList
                    )
                    // The activity restart comes last, after the locale is applied and analytics
                    // are sent.
                    router.restartActivity()
                }
            }
        }
    }
    // endregion
}
