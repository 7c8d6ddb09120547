/*
 * Drives a password-recovery screen. Typed input toggles the save button and, when online,
 * triggers server-side rule checks whose results the view shows. Saving sends the new password
 * through the interactor on an IO thread, then shows either the error (plus the unmet rules for
 * code 2004) or a success alert. All coroutines run on the main dispatcher under one parent job
 * that destroy cancels, and the last password sent is remembered so repeated checks of the same
 * text are skipped.
 */
package com.elberex.authorization.screens.edit_password

import com.elberex.authorization.AuthRouter
import com.elberex.authorization.ErrorHandler
import com.elberex.authorization.screens.login.login_pass.LoginChangedResultArguments
import com.elberex.core.app.BaseApp
import com.elberex.core.data.api.PasswordRequestError
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.services.rate_app.RateAppService
import com.elberex.core.showMessage
import com.elberex.core.utils.StringUtils
import com.elberex.core.view.password_rules.PasswordChecker
import com.elberex.screens.types.base.presenter.Presenter
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class EditPasswordPresenter @Inject constructor(
  private val errorHandler: ErrorHandler
) : Presenter<AuthRouter, EditPasswordAndroidView, EditPasswordInteractor, EditPasswordArguments>(), CoroutineScope {

    private var passwordValidationJob: Job? = null

    private val passwordChecker: PasswordChecker =
        BaseApp.getApplication().assembly.getInstance(PasswordChecker::class.java)

    private val rateAppService: RateAppService =
        BaseApp.getApplication().assembly.getInstance(RateAppService::class.java)

    /**
     * Holds the last password sent for checking or saving. While it is empty, showed() displays
     * the initial rules, and validatePasswordWithDelay skips input equal to it.
     */
    private var password: String = ""

    private val job = Job()

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    fun onInputValidatePassword(pass: String) {
        // Only emptiness matters here; whether the rules are met is left to the server check and
        // the save response.
        if (StringUtils.isEmpty(pass)) view.disableSaveButton() else view.enableSaveButton()
    }

    override fun showed() {
        super.showed()
        // This is skipped once a password has been entered, so returning to the screen does not
        // replace rules already marked by a check.
        if (password.isEmpty()) view.setPasswordRules(passwordChecker.getRules())
    }

    fun onSaveClick(pass: String) {
        password = pass
        launch {
            try {
                view.fadeInProgress()
                // The save call runs on IO while the rest of the block resumes on Main, so the
                // view calls stay on the UI thread.
                val bean = withContext(Dispatchers.IO) {
                    interactor.saveRecoveryPassword(arguments.type, arguments.preferredType, arguments.input, arguments.code, pass)
                }

                if (bean.isError) {
                    showError(bean.error.code)

                    // the server reports which password rules were not met
                    if (bean.error.code == 2004) {
                        view.setPasswordRules(passwordChecker
                                .setRules(bean.error.log as? PasswordRequestError))
                    }
                } else {
                    rateAppService.onNegativeEvent()
                    interactor.clearPassword()
                    view.showAlertSuccess()
                }
            } catch (e: Throwable) {
                // Any thrown failure, including one from the interactor, becomes an error message,
                // and finally still hides the progress shown above.
                view.showMessage(CommonMessage.error(e))
            } finally {
                view.fadeOutProgress()
            }
        }
    }

    protected fun showError(code: Int) {
        view.showToast(errorHandler.getStringForErrorWithContext(code))
    }

    fun validatePasswordWithDelay(password: String) {
        // For example, typing "abc" twice in a row sends one check. Offline input or an empty
        // field sends none and leaves the stored password unchanged.
        if (password.isEmpty() || !interactor.isOnline() || this.password == password) {
            return
        }
        this.password = password
        // Cancelling the previous check stops an older, slower result from overwriting the rules
        // shown for newer text.
        passwordValidationJob?.cancel()
        // Launching with this scope's own context makes the check a child of job, so destroy also
        // stops it.
        passwordValidationJob = launch(coroutineContext) {
            view.setPasswordRules(passwordChecker.checkRestore(arguments.type,
                    arguments.preferredType,
                    arguments.input,
                    arguments.code,
                    password))
        }
    }

    override fun destroy() {
        super.destroy()
        passwordValidationJob?.cancel()
        // Cancelling the parent job also stops a save in progress, since every launch here is its
        // child.
        job.cancel()
    }

    fun onGoToAuthClick() {
        router.goBackAndStartLogin(LoginChangedResultArguments())
    }
}
