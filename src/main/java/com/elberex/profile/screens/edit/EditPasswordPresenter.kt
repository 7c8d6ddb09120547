/*
 * oldPassword picks which step onDoneClick runs: null means the current password is checked, and a
 * value means the new one is saved. All work runs in coroutines on the main dispatcher under job,
 * which destroy cancels. Rule checks on the new password skip repeats through lastChecked and
 * replace any check still running.
 */
package com.elberex.profile.screens.edit

import com.elberex.core.app.BaseApp
import com.elberex.core.data.api.PasswordRequestError
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.showMessage
import com.elberex.core.view.password_rules.PasswordChecker
import com.elberex.core.screens.BaseRouter
import com.elberex.screens.ScreenArguments
import com.elberex.screens.types.base.presenter.Presenter
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Changing the password from the profile, in two steps on one screen: the current password is
 * checked with the server first, then the new one is sent (its rules are checked while typing).
 */
class EditPasswordPresenter @Inject constructor() :
    Presenter<BaseRouter, EditPasswordAndroidView, EditPasswordInteractor, ScreenArguments>(),
    CoroutineScope {

    private val passwordChecker: PasswordChecker =
        BaseApp.getApplication().assembly.getInstance(PasswordChecker::class.java)

    /**
     * Parent of every coroutine launched here, so cancelling it in destroy stops them all.
     */
    private val job = Job()
    private var passwordValidationJob: Job? = null

    /** The checked current password; null while the screen is on the first step. */
    private var oldPassword: String? = null
    /**
     * The last new password sent for a rule check. Empty input is never sent, so the initial empty
     * value cannot block a real check.
     */
    private var lastChecked: String = ""

    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    fun onPasswordChanged(password: CharSequence) {
        // Any non-empty input enables saving, on both steps.
        if (password.isEmpty()) view.disableSaveButton() else view.enableSaveButton()
    }

    /** Checks the new password's rules with the server; the current password is not checked so. */
    fun validatePasswordWithDelay(password: String) {
        // Nothing is sent on the first step, for empty or unchanged text, or while offline. Typing
        // "abc", then "abcd", then "abc" sends three checks, but "abc" entered twice in a row
        // sends one.
        if (oldPassword == null || password.isEmpty() || password == lastChecked || !interactor.isOnline()) return
        lastChecked = password
        // Cancelling the earlier check stops a slow answer for older text from overwriting the
        // rules shown for newer text.
        passwordValidationJob?.cancel()
        passwordValidationJob = launch {
            view.setPasswordRules(passwordChecker.checkPasswordInProfile(password))
        }
    }

    fun onDoneClick(password: String) {
        if (!interactor.isOnline()) {
            view.showNetworkError()
            return
        }
        // The step is read at tap time, so a tap made while the first step is still running goes
        // to the first step again.
        val old = oldPassword
        launch {
            try {
                if (old == null) checkOldPassword(password) else saveNewPassword(old, password)
            } catch (e: CancellationException) {
                // Rethrown so that cancellation from destroy ends the coroutine instead of showing
                // an error message.
                throw e
            } catch (e: Throwable) {
                view.showMessage(CommonMessage.error(e))
            }
        }
    }

    private suspend fun checkOldPassword(password: String) {
        val bean = interactor.validatePassword(password)
        if (bean.isError) {
            view.showInputError()
        } else {
            // Stored before the new-password fields appear, so the next onDoneClick saves instead
            // of checking again.
            oldPassword = password
            view.setInputNewPasswordFields()
            view.setPasswordRules(passwordChecker.getRules())
        }
    }

    private suspend fun saveNewPassword(old: String, password: String) {
        val bean = interactor.updatePassword(old, password)
        val error = bean.error
        if (error != null) {
            view.showToast(interactor.getStringByErrorCode(error.code))
            // the server tells which password rules were not met
            if (error.code == PASSWORD_RULES_NOT_MET) {
                // A log that is not a PasswordRequestError is passed as null.
                view.setPasswordRules(passwordChecker.setRules(error.log as? PasswordRequestError))
            }
            return
        }
        // Credentials and the stored password are saved before the screen closes. If
        // updatePassword throws, none of this runs and onDoneClick shows the error.
        bean.success?.let { interactor.saveUserCredentials(it) }
        interactor.saveAccountPassword(password)
        view.showProfileChangedToast()
        router.back()
    }

    override fun destroy() {
        super.destroy()
        job.cancel()
    }

    private companion object {
        const val PASSWORD_RULES_NOT_MET = 2004
    }
}
