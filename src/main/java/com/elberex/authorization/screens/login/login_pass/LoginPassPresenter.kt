/*
 * Drives the login-and-password screen. Once authentication data arrives, it remembers the last
 * saved account, reports save-password analytics and may start a biometric login. Clicks on the
 * form lead to input checks, a rooted-device warning or a biometric prompt. Both the manual and
 * the biometric paths end in loginPasswordProcess, which sends the interactor's login request with
 * a main-thread listener that shows progress, saves the account on success and reports errors. The
 * lastAccount field is the shared state: biometric logins read its stored password, so they do
 * nothing until onGetAuthComplete has set it.
 */
package com.elberex.authorization.screens.login.login_pass

import com.elberex.authorization.data.requests.LoginRequestBean
import com.elberex.authorization.screens.login.CommonLoginPresenter
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.ItemComponent
import com.elberex.core.data.LoginPasswordComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.user.UserAccount
import com.elberex.core.data.user.UserStorage
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.screens.wrapper_screen.EmptyWrapperListener
import com.elberex.core.services.CodeException
import com.elberex.core.services.repository.MainThreadEmitBuilder
import com.elberex.core.showMessage
import com.elberex.screens.ResultScreenArguments
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoginPassPresenter : CommonLoginPresenter() {

    override var listener: EmptyWrapperListener? = null
    /**
     * Set only from the "login" component in onGetAuthComplete. It stays null, or keeps its
     * previous value, when no such component holds a UserAccount.
     */
    private var lastAccount: UserAccount? = null

    private val userStorage: UserStorage by lazy {
        BaseApp.getApplication().assembly.getInstance(UserStorage::class.java)
    }

    override fun onGetAuthComplete() {
        super.onGetAuthComplete()
        // The component's value is cast with as?, so a null or non-UserAccount value leaves
        // lastAccount untouched rather than clearing it.
        data?.find { it.getData(TypeStringComponent::class.java)?.type == "login" }
            ?.getData(ItemComponent::class.java)?.value.let {
                (it as? UserAccount)?.let { account ->
                    onLastAccountChanged(account)
                }
            }
        // With no last account, false and an empty password are sent.
        analyticService.sendLoginGetSavePasswordEvent(
            lastAccount?.isSavePasswordCheckBox ?: false,
            lastAccount?.password ?: "",
        )
        when {
            //биометрия доступна только для последнего аккаунт, поэтому достаем его логин
            interactor.isSingleAuthType -> {
                // The biometric prompt is shown only when the last account has a login and the
                // interactor reports biometrics as available for it; otherwise nothing starts.
                lastAccount?.let { user ->
                    val login = user.login
                    if (login != null && interactor.isSingleAuthType && interactor.isBiometricLoginAvailable(
                            user)
                    )
                        onBiometricAuthClick(login)
                }
            }
            else -> arguments?.byBiometricLogin?.let {
                loginBiometricProcess(it)
            }
        }
    }

    private fun onLastAccountChanged(userTable: UserAccount?) {
        lastAccount = userTable
    }

    override fun hided() {
        super.hided()
        view.hidePassword()
    }

    override fun onComponentClick(item: ComponentData, argument: String?) {
        item.getData(LoginPasswordComponent::class.java)?.apply {
            when (argument) {
                ARG_SAVE_PASSWORD_CLICK -> onSavePassClick(savePassword)
                ARG_LOGIN_BIOMETRIC_CLICK -> onBiometricAuthClick(login)
                ARG_LOGIN_CLICK -> onLoginClick(login, password, savePassword)
                ARG_HELP_CLICK -> {
                    view.hideKeyboard()
                    onLoginHelpClick(true)
                }
            }
        }
        // The superclass receives every click, including one whose argument matches no case or
        // whose item has no LoginPasswordComponent.
        super.onComponentClick(item, argument)
    }

    private fun onLoginClick(login: String, password: String, isChecked: Boolean) {
        view.hideKeyboard()
        when {
            // An empty field is reported with an error code and no request is sent. The login is
            // checked first, so when both are empty only the login error appears.
            login.isEmpty() ->
                showError(50014)
            password.isEmpty() ->
                showError(50015)
            else -> {
                // The request runs only from inside the callback passed to
                // checkOldCompanyForUnitedBuild.
                checkOldCompanyForUnitedBuild {
                    loginPasswordProcess(
                        login,
                        password,
                        isChecked,
                        false
                    )
                }
            }
        }
    }

    private fun onSavePassClick(isChecked: Boolean) {
        // Unchecking does nothing. Checking on a device the interactor reports as rooted only
        // shows a warning and leaves the box checked.
        if (isChecked) {
            analyticService.sendPassSaveEvent()

            if (interactor.isRootEnabled)
                view.showSecurityError()
        }
    }

    private fun onBiometricAuthClick(login: String) {
        view.showBiometricAuth { success ->
            if (success) {
                loginBiometricProcess(login)
            }
        }
    }

    private fun loginBiometricProcess(login: String) {
        // With no last account this returns without logging in or sending the biometric analytics
        // event.
        lastAccount?.let { user ->
            analyticService.sendAuthWithBiometricEvent()
            loginPasswordProcess(
                login,
                user.password ?: "",
                user.isSavePasswordCheckBox,
                byBiometric = true
            )
        }
    }

    private fun loginPasswordProcess(
        login: String,
        password: String,
        savePassword: Boolean,
        byBiometric: Boolean = true,
    ) {
        analyticService.setLoginSavePasswordEvent(savePassword)

        interactor.loginPasswordRequest(
            login = login,
            password = password,
            emitListener = MainThreadEmitBuilder<LoginRequestBean>()
                .onStart {
                    view.fadeInProgress()
                    // Stored login data is cleared at the start of each attempt.
                    interactor.clearLoginData()
                }
                .onSuccess { auth ->
                    if (auth.success != null) withContext(Dispatchers.Main) {
                        val userTable = auth.success
                        interactor.saveAccount(
                            id = userTable.profile.id,
                            login = login,
                            password = password,
                            savePass = savePassword
                        )

                        // Only manual logins record the typed login as the last entered one.
                        if (!byBiometric)
                            userStorage.lastInputedLoginField = login
                    }
                    // Called for every successful response, including one whose success part is
                    // null, in which case no account is saved.
                    saveAuthResult(auth, "login")
                }
                .onError { error ->
                    if (error !is CodeException || error.code != 1009) {
                        error.printStackTrace()
                        view.showMessage(CommonMessage.error(error))
                    }
                    // Progress is hidden here for every error, including the one that is not
                    // shown.
                    view.fadeOutProgress()
                }
                .build())
    }

    override fun updateUserCredentials() {
        super.updateUserCredentials()
        // Because setResultArguments calls this, the password field is emptied whenever result
        // arguments arrive, after the superclass has refreshed the credentials.
        view.clearPassword()
    }

    override fun getInteractor(): LoginPassInteractor {
        // This cast is unchecked, so an interactor of another type throws ClassCastException here;
        // getArguments instead returns null.
        return super.getInteractor() as LoginPassInteractor
    }

    override fun getView(): LoginPassView {
        return super.getView() as LoginPassView
    }

    override fun getArguments(): LoginScreenArguments? {
        return super.getArguments() as? LoginScreenArguments
    }

    override fun setResultArguments(arguments: ResultScreenArguments?) {
        super.setResultArguments(arguments)
        updateUserCredentials()
    }

    companion object {

        /** Попытка логина */
        const val ARG_LOGIN_CLICK = "click_login"
        /** Попытка логина через биометрию */
        const val ARG_LOGIN_BIOMETRIC_CLICK = "click_biometric"
        /** Попытка сохранения пароля */
        const val ARG_SAVE_PASSWORD_CLICK = "click_save_password"
        /** Клик по помощи */
        const val ARG_HELP_CLICK = "click_help"
    }
}
