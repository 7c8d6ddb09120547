/*
 * Drives the access code screen. On creation it reads the screen arguments to show either code
 * entry or the lockout countdown. It sends entered codes through the interactor off the main
 * thread. A success clears the access-code flag and returns to the previous screen with a result.
 * An error stores the new attempts and expiry in the same arguments object and redraws the view.
 * needToLogout decides whether leaving the screen also fires a logout, and timer limits the screen
 * to one countdown.
 */
package com.elberex.core.module.accesscode.modules.screens

import android.os.CountDownTimer
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.data.api.ErrorBean
import com.elberex.core.events.AppEventBus
import com.elberex.core.events.CoreEvents
import com.elberex.core.module.accesscode.api.AccessLogError
import com.elberex.core.screens.BaseRouter
import com.elberex.screens.types.base.presenter.Presenter
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class AccessCodePresenter @Inject constructor(private val appEventBus: AppEventBus,
                                              private val mainThread: Scheduler) : Presenter<BaseRouter, AccessCodeView, AccessCodeInteractor, AccessCodeScreenArguments>() {
    companion object {
        private const val ATTEMPTS_DEFAULT = 3
    }

    internal var timer: CountDownTimer? = null
    /**
     * This stays true until a code is accepted, so leaving the screen before then also logs out.
     */
    private var needToLogout = true

    override fun viewCreated() {
        super.viewCreated()

        view.disableButton()

        // With null arguments only the disabled button is set up. Zero attempts opens straight
        // into lockout, and any other count shows entry and marks the code as needed.
        arguments?.let {
            if (it.attempts == 0) {
                view.setupFailedScreen(it.expiresIn)
            } else {
                view.setupView(it.attempts)
                interactor.setAccessCodeNeeded(true)
            }
        }
    }

    override fun showed() {
        super.showed()

        // This fires on every show, not only the first.
        appEventBus.fireEvent(CoreEvents.Login())
    }

    fun checkCode(code: String) {
        view.disposeKeyboard()

        // When offline, no request is made and only the connection error shows.
        if (interactor.isConnected()) {
            addDisposable(
                    interactor.sendAccessCode(code)
                            .subscribeOn(Schedulers.io())
                            .observeOn(mainThread)
                            .doOnSubscribe { view.fadeInProgress() }
                            .doFinally {view.fadeOutProgress()}
                            .subscribe { response: BaseElberexBean<Int?, AccessLogError>?, error ->
                                when {
                                    // A failed request is shown as a connection error. A reply
                                    // with neither an error nor a success value changes nothing.
                                    error != null -> view.showConnectionError()
                                    response!!.isError() -> checkError(response.error)
                                    response.success != null -> continueWithSuccess()
                                }


                            }
            )
        } else {
            view.showConnectionError()
        }
    }

    fun onExitClick() {
        view.showExitDialog()
    }

    fun onConfirmExit() {
        appEventBus.fireEvent(CoreEvents.AccessCodeScreenExit())

        if (needToLogout) appEventBus.fireEvent(CoreEvents.Logout())
    }

    private fun continueWithSuccess() {
        // The flag is cleared first so a later exit no longer fires a logout.
        needToLogout = false
        (screen as AccessCodeScreen).setCanGoBack(true)
        interactor.setAccessCodeNeeded(false)

        view.disposeKeyboard()
        router.backWithResult(AccessCodeResultScreenArguments())
        appEventBus.fireEvent(CoreEvents.AccessCodeEntered())
    }


    private fun checkError(error: ErrorBean<AccessLogError>) {
        // A missing log counts as 0 attempts and 0 expiry, which leads to the lockout screen under
        // code 4010.
        arguments!!.attempts = error.log?.attempts ?: 0
        arguments!!.expiresIn = error.log?.expires_in ?: 0

        // Only codes 4010 and 4011 update the view. Any other code still overwrites attempts and
        // expiry in the arguments.
        when (error.code) {
            4010 -> when {
                arguments!!.attempts > 0 -> {
                    view!!.showErrorToast(arguments!!.attempts)
                    view!!.setupView(arguments!!.attempts)
                }

                else -> view!!.setupFailedScreen(arguments!!.expiresIn)
            }
            4011 -> view!!.setupFailedScreen(arguments!!.expiresIn)
        }
    }

    fun onTextChanged(code: String) {
        // Any non-empty text, whitespace included, enables the button, while checkCode receives
        // the trimmed text.
        when (code.length) {
            0 -> view!!.disableButton()
            else -> view!!.enableButton()
        }
    }

    fun startTimer(finish: Long, tick: Long) {
        // A countdown that is already running is kept, so a second lockout call does not restart
        // it.
        if (timer != null) return
        view!!.setTimerText(convertTime(finish))
        timer = object : CountDownTimer(finish, tick) {
            override fun onTick(millisUntilFinished: Long) {
                view.setTimerText(convertTime(millisUntilFinished))
            }

            override fun onFinish() {
                view.setTimerText(convertTime(0))
            }
        }.start()
    }

    /**
     * Formats as minutes and seconds padded to two digits, with minutes not wrapped at 60. For
     * example, 125000 ms is 125 s, which gives "02:05", and 3725000 ms gives "62:05".
     */
    internal fun convertTime(timeInMills: Long): String {
        val seconds = (timeInMills / 1000) % 60
        val minutes = (timeInMills / 1000) / 60


        return String.format("%s:%s",
        if (minutes >= 10) minutes.toString() else "0$minutes",
        (if (seconds >= 10) seconds.toString() else "0$seconds"))
    }


}
