/*
 * Binds the list row where the SMS code is typed. A debounced text watcher sends a login click
 * once the field holds enough characters, and the resend and help views forward their clicks along
 * with the row's data. refreshState shows the help link only when the data carries
 * IsHelpComponent, and it starts a countdown from TimestampComponent. During the countdown the
 * resend button is hidden and the hint shows the seconds left. All coroutines run on the main
 * dispatcher, so they can change views directly.
 */
package com.elberex.authorization.screens.login.login_sms.sms_screen

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import com.elberex.authorization.AuthStringProivder
import com.elberex.authorization.R_2
import com.elberex.commonresources.views.elberex_edit_text.ElberexEditText
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.IsHelpComponent
import com.elberex.core.data.TimestampComponent
import com.elberex.core.data.UserInputComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.gone
import com.elberex.core.view.ElberexButtonView
import com.elberex.core.visible
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SmsLoginViewHolder(itemView: View, val listener: OnComponentClickListener) :
    ComponentHolder(itemView), CoroutineScope {

    companion object {
        const val PIN_LENGTH = 4
    }

    /**
     * Each read builds a new Job, so launched coroutines share no parent. Only the stored
     * debounceJob and timerJob references can cancel them.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + Job()

    /**
     * Resolved on first use, which is the first countdown tick.
     */
    private val stringProvider: AuthStringProivder by lazy {
        BaseApp.getApplication().assembly.getInstance(AuthStringProivder::class.java)
    }

    internal val sms: ElberexEditText = itemView.findViewById(R_2.id.login)
    private val hint: TextView = itemView.findViewById(R_2.id.hint)
    private val resendSMS: ElberexButtonView = itemView.findViewById(R_2.id.enter)
    private val loginHelp: TextView = itemView.findViewById(R_2.id.login_help)

    private val enterButtonTextWatcher: TextWatcher = object : TextWatcher {
        val debounceTimeMs = 500L
        private var debounceJob: Job? = null

        override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {
            // Waits for input to settle, then logs in once the full pin is entered
            debounceJob?.cancel()
            debounceJob = launch {
                delay(debounceTimeMs)
                // Compares the text length and submits the field's current text; a newer keystroke
                // cancels the pending check, so only the latest one can fire the login.
                if (sequence.length >= PIN_LENGTH) {
                    // The login click carries new data built from the field's text, not
                    // actualData. For example, typing 1, 2, 3 and 4 quickly leaves only the job
                    // from the fourth key alive. After 500 ms its length of 4 meets PIN_LENGTH,
                    // and it sends UserInputComponent("1234").
                    listener.onComponentClick(
                        ComponentData {
                            +UserInputComponent(sms.text.toString())
                        }, SmsLoginPresenter.ARG_LOGIN_CLICK
                    )
                }
            }
        }

        override fun afterTextChanged(editable: Editable?) {}
    }

    /**
     * Holds the running countdown so that a later refresh can cancel it before starting a new one.
     */
    private var timerJob: Job? = null

    init {
        resendSMS.setOnClickListener {
            // Resend passes actualData, although the presenter's resend branch does not read it.
            listener.onComponentClick(actualData, SmsLoginPresenter.ARG_RESEND_CLICK)
        }
        sms.addTextChangedListener(enterButtonTextWatcher)
        loginHelp.setOnClickListener {
            listener.onComponentClick(actualData, SmsLoginPresenter.ARG_HELP_CLICK)
        }
    }

    override fun refreshState(actualData: ComponentData) {
        if (actualData.contains(IsHelpComponent)) visible(loginHelp) else gone(loginHelp)
        actualData.data.get<TimestampComponent>()?.let {
            // timeMs is used as a count of seconds, one tick per second. toInt keeps only the low
            // 32 bits of the value.
            startTimer(it.timeMs.toInt())
        }
    }

    private fun startTimer(seconds: Int) {
        // Cancelling first stops two countdowns from writing to the same hint.
        timerJob?.cancel()
        timerJob = launch(coroutineContext) {
            gone(resendSMS)
            visible(hint)
            // For example, 3 seconds shows 3, 2 and 1 at one-second steps. A value of zero or less
            // runs no ticks, so the button reappears at once.
            repeat(seconds) { time ->
                hint.text = stringProvider.getLastSeconds(seconds - time)
                delay(1000)
            }
            // The button returns and the hint is hidden only if the countdown ran to the end
            // without being cancelled.
            visible(resendSMS)
            gone(hint)
        }
    }
}
