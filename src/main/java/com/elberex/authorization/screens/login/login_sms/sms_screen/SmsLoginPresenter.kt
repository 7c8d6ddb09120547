/*
 * Runs the SMS-code sign-in screen. On view creation it passes the resend delay from the arguments
 * to the interactor, and each row click is routed by its argument string to send the entered code,
 * request a new code, or open the help screen. Login and resend both run through runCoroutine,
 * where the start and completed steps show and hide progress and errors appear as a message. The
 * login request stores its answer in loginResult, and the success step reads it back, so saving
 * depends on the execute step having finished first.
 */
package com.elberex.authorization.screens.login.login_sms.sms_screen

import com.elberex.authorization.AuthRouter
import com.elberex.authorization.screens.login.CommonLoginPresenter
import com.elberex.core.data.ComponentData
import com.elberex.core.data.UserInputComponent
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.screens.wrapper_screen.EmptyWrapperListener
import com.elberex.core.services.repository.runCoroutine
import com.elberex.core.showMessage
import com.elberex.authorization.data.requests.LoginRequestBean

class SmsLoginPresenter : CommonLoginPresenter() {

    companion object {
        const val ARG_LOGIN_CLICK = "click_login"
        const val ARG_RESEND_CLICK = "click_resend"
        const val ARG_HELP_CLICK = "click_help"
    }

    override var listener: EmptyWrapperListener? = null

    override fun viewCreated() {
        super.viewCreated()
        // The interactor gets the resend delay before any resend can be requested.
        interactor.setStartResendTime(arguments.resendTime)
    }

    override fun onComponentClick(item: ComponentData, argument: String?) {
        super.onComponentClick(item, argument)
        when (argument) {
            ARG_LOGIN_CLICK -> {
                // If the clicked data holds no UserInputComponent, no request is started.
                item.data.get<UserInputComponent>()?.let {
                    runCoroutine {
                        execute { loginExecute(it) }
                        onSuccess { loginSuccess() }
                        // Inside onError, it is the error, not the input component from the
                        // enclosing let.
                        onError { showMessage(view, CommonMessage.error(it)) }
                        onStart { loginStart() }
                        onCompleted { loginCompleted() }
                    }
                }
            }
            ARG_RESEND_CLICK -> {
                runCoroutine {
                    execute { resendExecute() }
                    onSuccess { resendSuccess() }
                    onError { showMessage(view, CommonMessage.error(it)) }
                    onStart { resendStart() }
                    onCompleted { resendCompleted() }
                }
            }
            // Help only navigates, so it needs no coroutine or progress.
            ARG_HELP_CLICK -> router.navigate(AuthRouter.toLoginHelpScreen())
        }
    }

    override fun needShowArrowBack() = true

    override fun canShowRegistration() = false

    /**
     * The cast throws if this presenter is given any other interactor type.
     */
    override fun getInteractor(): SmsLoginInteractor =
        super.getInteractor() as SmsLoginInteractor

    /**
     * The cast throws if the screen is opened with any other arguments type.
     */
    override fun getArguments(): SmsLoginArguments =
        super.getArguments() as SmsLoginArguments

    /** The sign-in answer, saved once the request is done. */
    private var loginResult: LoginRequestBean? = null

    private suspend fun loginExecute(input: UserInputComponent) {
        // The phone number comes from the screen arguments, and the code is the text the row
        // submitted.
        loginResult = interactor.sendLoginSmsCode(arguments.phone, input.input)
    }

    private fun loginSuccess() {
        // If no answer was stored, nothing is saved.
        loginResult?.let { saveAuthResult(it, "sms") }
    }

    private fun loginStart() {
        // The keyboard is hidden before progress appears, so it does not cover the indicator.
        view.hideKeyboard()
        view.fadeInProgress()
    }

    private fun loginCompleted() {
        view.fadeOutProgress()
    }

    private suspend fun resendExecute() {
        interactor.resendLoginSmsCode(arguments.phone)
    }

    /** The list is built again so the row restarts its timer with the new delay. */
    private fun resendSuccess() {
        onRefresh()
    }

    private fun resendStart() {
        view.fadeInProgress()
    }

    private fun resendCompleted() {
        view.fadeOutProgress()
    }
}
