/*
 * Drives the registration screen: it enables the button from the login text, sends the login to
 * the interactor off the main thread, and routes the reply. processRequest shows progress, clears
 * tokens, runs registrationRequest on the IO dispatcher, then hides progress back on Main. On
 * success it stores the login bean and the verification data before navigating on. Failures end as
 * a toast, a dialog or a generic message. Its services are fetched from the application's assembly
 * when the presenter is built.
 */
package com.elberex.authorization.screens.registration_screen

import com.elberex.authorization.AuthRouter
import com.elberex.authorization.ErrorHandler
import com.elberex.authorization.services.UserVerificationStorage
import com.elberex.core.app.BaseApp
import com.elberex.core.events.CoreEvents
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.services.analytics.AuthAnalyticService
import com.elberex.core.showMessage
import com.elberex.core.toBoolean
import com.elberex.core.utils.StringUtils
import com.elberex.keyvaluestore.KeyValueStore
import com.elberex.screens.ScreenArguments
import com.elberex.screens.types.base.presenter.Presenter
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The presenter is its own CoroutineScope, so launch in processRequest starts on the main
 * dispatcher.
 */
class RegistrationPresenter : Presenter<AuthRouter, RegistrationView, RegistrationInteractor, ScreenArguments>(),
    CoroutineScope {

    private val errorHandler: ErrorHandler =
        BaseApp.getApplication().assembly.getInstance(ErrorHandler::class.java)
    private val appStore: KeyValueStore =
        BaseApp.getApplication().assembly.getInstance(KeyValueStore::class.java)
    private val verificationStorage: UserVerificationStorage =
        BaseApp.getApplication().assembly.getInstance(UserVerificationStorage::class.java)
    private val analyticService: AuthAnalyticService =
        BaseApp.getApplication().assembly.getInstance(AuthAnalyticService::class.java)

    // Each access builds a new context with its own supervisor job
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + SupervisorJob()

    /**
     * The view calls this on every text change, so the button state follows the field; a null or
     * empty login disables it.
     */
    fun checkLoginButton(login: String?) {
        if (StringUtils.isEmpty(login))
            view.setButtonDisabled()
        else view.setButtonEnabled()
    }

    fun onButtonClick(login: String) {
        // An empty login never reaches the interactor and shows the message for code 50014
        // instead.
        if (login.isEmpty()) showError(50014)
        else processRequest(login)
    }

    private fun processRequest(login: String) {
        view.fadeInProgress()
        // Tokens are cleared before the request is sent, while progress is already showing.
        interactor.clearTokens()

        launch {
            try {
                // Only the request runs on IO; the result comes back to Main, where the view is
                // touched.
                val registrationBean = withContext(Dispatchers.IO) {
                    interactor.registrationRequest(
                        login
                    )
                }

                withContext(Dispatchers.IO) {
                    if (!registrationBean.isError && !StringUtils.isEmpty(login)) {
                        analyticService.sendRegisterSuccessEvent()

                        interactor.clearTokens()
                    }
                }

                view.fadeOutProgress()

                // A success with no profile is handled as a failure, using the error code carried
                // in the same bean.
                if (registrationBean.success != null) {
                    val profile = registrationBean.success.profile
                    if (profile == null) {
                        showError(registrationBean.error.code)
                        return@launch
                    }

                    // A different stored id fires DataDrop before the new bean is saved; with
                    // nothing stored the default -1 is compared, so for example profile id 7 fires
                    // it.
                    if (appStore.getInt("SP_PREVIOUS_ID", -1) != profile.id) {
                        BaseApp.getApplication().appEventBus.fireEventOnUiThread(CoreEvents.DataDrop())
                    }
                    withContext(Dispatchers.IO) {
                        interactor.saveLoginBean(registrationBean.success)
                    }
                    // A missing needVerify becomes an empty list, so the storage always receives a
                    // list.
                    val userFields: List<String> = profile.needVerify?.userFields
                        ?: emptyList()
                    verificationStorage.set(userFields)
                    val verificationGroupsIds: List<Int> = profile.needVerify?.groups
                        ?: emptyList()
                    verificationStorage.setGroupsIdsForVerification(verificationGroupsIds)

                    analyticService.sendRegisterLoginSuccessEvent()
                    // These flags are set before navigate is called.
                    verificationStorage.isFromRegistrationScreen = true
                    verificationStorage.isNeedToAcceptLicense =
                        registrationBean.success.profile.isNeedLicenseAgree.toBoolean()

                    router.navigate(AuthRouter.toAfterLoginScreen())
                } else {
                    // Code -1 gets the settings dialog instead of a toast; if isError is false and
                    // the code is not -1, nothing is shown, and progress is already hidden.
                    if (registrationBean.isError && registrationBean.error.code != -1) {
                        showError(registrationBean.error.code)
                        return@launch
                    } else if (registrationBean.error.code == -1)
                        view.showSettingsError()
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                view.fadeOutProgress()
                view.showMessage(CommonMessage.error(e))
            }
        }

    }


    /**
     * Turns the code into text through errorHandler and shows it with a long duration through the
     * view.
     */
    private fun showError(code: Int) {
        val message = errorHandler.getStringForErrorWithContext(code)
        view.showToast(message)
    }
}
