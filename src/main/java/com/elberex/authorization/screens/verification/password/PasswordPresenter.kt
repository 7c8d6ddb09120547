/*
 * Drives the password step of verification: it loads the component list, checks the typed password
 * against the rules as the user types, and submits it on continue. Input arrives through
 * onComponentClick with the argument "update". That toggles the send button and starts a rule
 * check, which updates the rules component inside items in place and then redraws it by adapter
 * position. password and checkedPassword are state shared between typing and sending. Every
 * coroutine runs on the main dispatcher under presenterJob, which destroy cancels.
 */
package com.elberex.authorization.screens.verification.password

import com.elberex.authorization.AuthRouter
import com.elberex.authorization.ErrorHandler
import com.elberex.authorization.services.UserVerificationStorage
import com.elberex.core.app.BaseApp
import com.elberex.core.data.AdapterPositionComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsHidedComponent
import com.elberex.core.data.PasswordRulesComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.UserInputComponent
import com.elberex.core.data.api.PasswordRequestError
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.services.analytics.AuthAnalyticService
import com.elberex.core.showMessage
import com.elberex.core.view.password_rules.PasswordChecker
import com.elberex.screens.android.screen.base.AndroidView
import com.elberex.screens.android.screen.list.ListPresenter

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.coroutines.CoroutineContext

open class PasswordPresenter : ListPresenter<AuthRouter, PasswordView,
        PasswordInteractor, PasswordArguments>(), OnComponentClickListener, CoroutineScope {
    /**
     * Parent of every coroutine launched here. Cancelling it stops any load, check or submit still
     * pending.
     */
    private val presenterJob = Job()

    /**
     * All coroutines share one parent job, which is cancelled when the presenter is destroyed.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + presenterJob

    private val verificationStorage = BaseApp.getApplication().assembly.getInstance(UserVerificationStorage::class.java)
    private val errorHandler = BaseApp.getApplication().assembly.getInstance(ErrorHandler::class.java)
    /**
     * Gives both the default rule list and the per-password check results shown in the rules row.
     */
    private val passwordChecker = BaseApp.getApplication().assembly.getInstance(PasswordChecker::class.java)
    private val analyticService = BaseApp.getApplication().assembly.getInstance(AuthAnalyticService::class.java)

    /**
     * Holds only the latest rule check; each new input cancels the previous check before another
     * starts.
     */
    private var passwordValidationJob: Job? = null

    /**
     * Last typed password, and the value sent on "continue". It is set only for
     * non-blank input.
     */
    var password = ""

    /**
     * Last password sent for rule checking; cleared when the input is blank.
     */
    private var checkedPassword = ""

    /**
     * Null until the load in viewCreated finishes, so every lookup below goes through ?. and does
     * nothing before then.
     */
    private var items: List<ComponentData>? = null

    /**
     * The list loads in a coroutine, while setProgress runs at once. On any failure other than
     * cancellation the stack trace is printed and back() sends the user to login.
     */
    override fun viewCreated() {
        super.viewCreated()
        launch {
            try {
                items = interactor.getDataForPassword(passwordChecker.getRules(), arguments.fromRegistration)
                items?.let { view.setData(it) }
            } catch (e: Throwable) {
                // Rethrown so that destroying the presenter is not treated as a load failure and
                // does not navigate back.
                if (e is CancellationException) throw e
                e.printStackTrace()
                back()
            }
        }
        setProgress()
    }

    /**
     * Cancels any pending rule check, then marks the input component hidden and redraws it. The
     * component is found by the type string "password" set by the interactor.
     */
    override fun hided() {
        super.hided()

        passwordValidationJob?.cancel()

        items?.firstOrNull { (it.data[TypeStringComponent::class.java] as? TypeStringComponent)?.type == "password" }?.let { cd ->
            cd += IsHidedComponent
            view.refreshComponent(cd)
        }

    }

    /**
     * Only toggles the send button. Input such as " a" enables it, while empty or whitespace-only
     * input disables it.
     */
    fun onPasswordChanged(password: CharSequence) {
        if (!password.isBlank()) {
            view.enableSendBtn()
        } else {
            view.disableSendBtn()
        }
    }

    /**
     * Maps the error code to text through the error handler and shows it as a toast.
     */
    protected fun showError(errorCode: Int){
        val error = errorHandler.getStringForErrorWithContext(errorCode)
        view.showToast(error)
    }

    /**
     * Cancels the previous check first, so only the newest input can update the rules. Blank input
     * never overwrites password, so the last non-blank value stays the one that is sent.
     */
    fun validatePasswordWithDelay(password: String) {
        passwordValidationJob?.cancel()
        if (password.isNotBlank()) this.password = password
        // Skips the check when offline or when this exact text was the last one checked. For
        // example, "abc" reported twice in a row is checked once.
        if (!interactor.isOnline() || checkedPassword == password) return

        // Blank input clears checkedPassword and restores the default rules from getRules(), then
        // redraws that row.
        if (password.isBlank()) {
            checkedPassword = ""
            items?.firstOrNull { it.data[PasswordRulesComponent::class.java] is PasswordRulesComponent }?.let { cd ->
                (cd.data[PasswordRulesComponent::class.java] as? PasswordRulesComponent)?.setRules(passwordChecker.getRules())
            }
            items?.firstOrNull { it.data[PasswordRulesComponent::class.java] is PasswordRulesComponent }?.let { cd ->
                (cd.data[AdapterPositionComponent::class.java] as? AdapterPositionComponent)?.position?.let { view.refreshItem(it) }
            }
        } else {
            // Recorded before the check finishes, so the same text arriving again is not checked a
            // second time.
            checkedPassword = password
            // The result replaces the rules in place. The row is redrawn only if it carries an
            // AdapterPositionComponent with a position; otherwise the data changes but nothing is
            // redrawn.
            passwordValidationJob = launch(coroutineContext) {
                val rules = passwordChecker.checkPasswordInProfile(password)
                items?.firstOrNull { it.data[PasswordRulesComponent::class.java] is PasswordRulesComponent }?.let { cd ->
                    (cd.data[PasswordRulesComponent::class.java] as? PasswordRulesComponent)?.setRules(rules)
                }
                items?.firstOrNull { it.data[PasswordRulesComponent::class.java] is PasswordRulesComponent }?.let { cd ->
                    (cd.data[AdapterPositionComponent::class.java] as? AdapterPositionComponent)?.position?.let {
                        view.refreshItem(
                            it
                        )
                    }
                }
            }
        }
    }

    /**
     * Called both when the user goes back and when the list fails to load.
     */
    override fun back(){
        router.goBackAndStartLogin()
    }

    /**
     * Shows this step's position in the flow, taken from the screen arguments.
     */
    private fun setProgress() {
        view.setProgress(arguments.currentProgress, arguments.maxProgress)
    }

    private fun showError(errorCode: Int, infoView: Any?, currentScreen: Int){
        val error = errorHandler.getStringForErrorWithContext(errorCode)
        view.showToast(error)
    }

    /**
     * Hides the keyboard and, when offline, only shows the network error. Otherwise the request
     * runs on the IO dispatcher under a progress indicator, and the finally block fades that
     * indicator out on every path.
     */
    fun onSendBtnClick(){
        view.hideKeyboard()
         if (interactor.isOnline()) {
             launch {
                 try {
                     view.fadeInProgress()
                     val bean = withContext(Dispatchers.IO) {
                         return@withContext interactor.setPasswordRequest(password)
                     }
                     if (bean.isError()) {
                         // For code 2004 the error log is read as a PasswordRequestError,
                         // converted by passwordChecker.setRules and shown in the rules row before
                         // the toast.
                         if (bean.error.code == 2004) {
                             items?.firstOrNull { it.data[PasswordRulesComponent::class.java] is PasswordRulesComponent }?.let { cd ->
                                 (cd.data[PasswordRulesComponent::class.java] as? PasswordRulesComponent)
                                     ?.setRules(passwordChecker.setRules(bean.error.log as? PasswordRequestError))
                             }
                             items?.firstOrNull { it.data[PasswordRulesComponent::class.java] is PasswordRulesComponent }?.let { cd ->
                                 (cd.data[AdapterPositionComponent::class.java] as? AdapterPositionComponent)?.position?.let { view.refreshItem(it) }
                             }
                         }
                         // Every error code, 2004 included, ends in a toast.
                         showError(bean.error.code)
                     } else {
                         // On success the password is saved locally, the event is reported, the
                         // "password" screen is removed from verificationStorage and the
                         // after-login screen opens.
                         if (password.isNotBlank()) interactor.saveAccountPassword(password)
                         analyticService.sendVerificationPasswordEvent()
                         verificationStorage.removeScreen("password")
                         router.navigate(AuthRouter.toAfterLoginScreen())
                     }
                 } catch (e: Throwable) {
                     // Rethrown so that a destroy during the request shows no message. Other
                     // failures, such as an exception from the save, are shown as an error
                     // message.
                     if (e is CancellationException) throw e
                     (view as AndroidView<*>).showMessage(CommonMessage.error(e))
                 } finally {
                     view.fadeOutProgress()
                 }
             }
        } else {
            view.showNetworkError()
        }
    }

    /**
     * Only the "update" argument is handled. A missing input component counts as an empty string,
     * which disables the button and resets the rules.
     */
    override fun onComponentClick(item: ComponentData, argument: String?) {
        if (argument == "update"){
            val password = (item.data[UserInputComponent::class.java] as? UserInputComponent)?.input ?: ""
            onPasswordChanged(password)
            validatePasswordWithDelay(password)
        }
    }

    /**
     * Cancels the validation job and then the parent job, stopping any load or submit still
     * running.
     */
    override fun destroy() {
        super.destroy()
        passwordValidationJob?.cancel()
        presenterJob.cancel()
    }
}
