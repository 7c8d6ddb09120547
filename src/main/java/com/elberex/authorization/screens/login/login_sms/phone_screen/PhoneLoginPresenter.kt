/*
 * Handles clicks on the phone-entry login screen. A help click hides the keyboard and opens the
 * login help screen. A login click takes the typed phone from the clicked item and requests an SMS
 * code in a coroutine, but only once checkOldCompanyForUnitedBuild calls back. On start the
 * keyboard hides and progress shows. On success the SMS code screen opens with the phone and the
 * stored resend time, errors show an error message, and completion hides progress.
 */
package com.elberex.authorization.screens.login.login_sms.phone_screen

import com.elberex.authorization.AuthRouter
import com.elberex.authorization.screens.login.CommonLoginPresenter
import com.elberex.core.data.ComponentData
import com.elberex.core.data.UserInputComponent
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.screens.wrapper_screen.EmptyWrapperListener
import com.elberex.core.services.repository.runCoroutine
import com.elberex.core.showMessage
import com.elberex.authorization.data.VerifyCodeBean

class PhoneLoginPresenter : CommonLoginPresenter() {
    companion object {
        /**
         * Argument strings that the view holder sends with its clicks; they pick the branch in
         * onComponentClick.
         */
        const val ARG_HELP_CLICK = "click_help"
        const val ARG_LOGIN_CLICK = "click_login"
    }

    override var listener: EmptyWrapperListener? = null

    override fun onComponentClick(item: ComponentData, argument: String?) {
        // The parent handler runs first for every argument, including arguments that this class
        // then ignores.
        super.onComponentClick(item, argument)
        when {
            argument == ARG_HELP_CLICK -> {
                view.hideKeyboard()
                router.navigate(AuthRouter.toLoginHelpScreen() )}
            argument == ARG_LOGIN_CLICK -> {
                // The login item holds only a UserInputComponent. If it is missing or has another
                // type, the click does nothing.
                val userInput = item.data[UserInputComponent::class.java] as? UserInputComponent
                if (userInput != null)
                    checkOldCompanyForUnitedBuild {
                        runCoroutine {
                            // The response is stored in requestedCode here, and onSuccess reads
                            // it, so success relies on this step having run.
                            execute { loginExecuteBlock(userInput) }
                            onSuccess {
                                loginSuccessBlock(userInput)
                            }
                            onError {
                                view.showMessage(
                                        CommonMessage.error(it)) }
                            onStart { loginStartBlock() }
                            onCompleted { loginCompletedBlock() }
                        }
                    }
            }
        }
    }

    /**
     * The back arrow also shows when the configuration sets isFewAuth, even where the parent would
     * hide it.
     */
    override fun needShowArrowBack() = super.needShowArrowBack() || configurationManager.configuration.isFewAuth
    /**
     * The cast throws ClassCastException if the parent's interactor is not a PhoneLoginInteractor.
     */
    override fun getInteractor(): PhoneLoginInteractor = super.getInteractor() as PhoneLoginInteractor

    /** The code request's answer, kept for opening the code screen. */
    private var requestedCode: VerifyCodeBean? = null

    private suspend fun loginExecuteBlock(userInput: UserInputComponent) {
        requestedCode = interactor.requestCode(userInput.input)
    }

    private fun loginSuccessBlock(userInput: UserInputComponent) {
        // A missing response gives a resend time of 0, while a response with resendTime 60 passes
        // 60.
        router.startSmsLoginScreen(userInput.input, requestedCode?.resendTime ?: 0)
    }

    private fun loginStartBlock() {
        view.hideKeyboard()
        view.fadeInProgress()
    }

    private fun loginCompletedBlock() {
        view.fadeOutProgress()
    }
}
