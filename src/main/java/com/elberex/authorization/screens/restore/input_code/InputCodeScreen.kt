/*
 * Screen where the user enters a password-recovery code. onCreate reads the login stored by
 * RestoreResourceManager and the Arguments (type and an end time), starts the resend countdown and
 * wires the input, the send button and the resend button to the view model. Results arrive on
 * sendCodeFlow and getCodeFlow: a successful send opens the edit-password screen, a successful
 * resend restarts the countdown, and errors become messages while raising invalidCodeCount. The
 * keyboard listener is registered in onCreate and released in onDestroy.
 */
package com.elberex.authorization.screens.restore.input_code

import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.core.widget.TextViewCompat

import com.elberex.authorization.AuthRouter
import com.elberex.authorization.ErrorHandler
import com.elberex.authorization.R
import com.elberex.authorization.services.restore.RestoreResourceManager
import com.elberex.common_utils.navigation.Navigation
import com.elberex.common_utils.notification.Message
import com.elberex.commonresources.clearable
import com.elberex.commonresources.views.elberex_edit_text.ElberexEditText
import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.getLifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.services.CodeException
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.network.NetworkStateProvider
import com.elberex.core.services.time.TimeHandler
import com.elberex.core.view.ElberexButtonView
import com.elberex.core.visible
import com.elberex.screens.ScreenArguments
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar

/**
 * With the action bar disabled, back navigation comes only from the layout's own toolbar.
 */
@ScreenOptions(
    hasActionBar = OptionValue.DISABLED,
)
/**
 * Implements KeyboardVisibilityEventListener so the screen can pass itself to
 * registerEventListener, and keyboard changes then arrive in onVisibilityChanged.
 */
class InputCodeScreen : ElberexScreen(), KeyboardVisibilityEventListener {

    private val viewModel: InputCodeViewModel by viewModels()
    /**
     * Handle for the keyboard registration. It is set in onCreate and cleared in onDestroy.
     */
    private var keyboardVisibilityEventListener: Unregistrar? = null

    private val configurationManager: ConfigurationManager by lazy {
        BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)
    }
    /**
     * javaObjectType gives the boxed java.lang.Boolean class, which is looked up together with the
     * IsTablet annotation class.
     */
    private val isTablet: Boolean by lazy {
        BaseApp.getApplication().assembly.getNamedInstance(
            Boolean::class.javaObjectType,
            IsTablet::class.java
        )
    }

    private val resourceManager: RestoreResourceManager by lazy {
        BaseApp.getApplication().assembly.getInstance(RestoreResourceManager::class.java)
    }
    internal val timeHandler: TimeHandler by lazy {
        BaseApp.getApplication().assembly.getInstance(TimeHandler::class.java)
    }
    private val networkProvider: NetworkStateProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(NetworkStateProvider::class.java)
    }
    internal val errorHandler: ErrorHandler by lazy {
        BaseApp.getApplication().assembly.getInstance(ErrorHandler::class.java)
    }
    /**
     * This is not lazy, so it runs at construction and forces configurationManager then. It is
     * true only when phone.isUsed equals 0. A null credentialsSettings or phone yields null == 0,
     * which is false.
     */
    private val isOnlyEmail =
        configurationManager.configuration.credentialsSettings?.phone?.isUsed == 0
    /**
     * The channel passed to sendCode and to the edit-password screen. It starts as "email" and
     * changes only when the resend button is pressed while connected.
     */
    internal var preferredType: String = "email"

    override fun onCreateView(
        layoutInflater: LayoutInflater, container: ViewGroup
    ): View = layoutInflater.inflate(R.layout.screen_restore_password, container, false)

    override fun onCreate() {
        super.onCreate()

        val screen = this
        val toolbar: Toolbar = root.findViewById(R.id.toolbar)


        val commonInput: ElberexEditText = root.findViewById(R.id.restore_input)
        // Local copy of Arguments.type, captured by the listeners below. Without Arguments it
        // stays empty, and the send button then sends nothing.
        var type = ""

        val title: TextView = root.findViewById(R.id.title)
        val subtitle: TextView = root.findViewById(R.id.subtitle)
        val sendButton: ElberexButtonView = root.findViewById(R.id.send_button)
        val recoverBtn: TextView = root.findViewById(R.id.resend_button)
        // Login stored earlier in the restore flow. The !! uses below throw if it is null.
        val inputedLogin = resourceManager.getStoredInput()

        (screen.arguments as? Arguments)?.let { args ->
            type = args.type
            // Arguments.time is an absolute end time. invalidateResendBtn saves it and counts down
            // only if that time still lies ahead.
            screen.invalidateResendBtn(args.type, args.time)
            title.setText(R.string.auth_recovery_pass_screen_title_text)
            // For email the stored login is formatted into the hint. Otherwise a fixed text is
            // shown.
            if (isOnlyEmail || type == "email") {
                subtitle.text = context.getString(
                    R.string.auth_recover_pass_code_send_to_hint_text,
                    inputedLogin
                )
            } else {
                subtitle.text =
                    context.getString(R.string.auth_restore_password_text_email_text)
            }

        }


        // Requests a new code on the chosen channel. The answer on getCodeFlow restarts the
        // countdown with the returned resendTime.
        recoverBtn.setOnClickListener {
            if (networkProvider.isConnected) {
                preferredType = if (isOnlyEmail || type == "email") {
                    viewModel.getCode(type, "email", inputedLogin!!)
                    "email"
                } else {
                    viewModel.getCode(type, "phone", inputedLogin!!)
                    "phone"
                }
            } else {
                showMessage(CommonMessage.NoNetworkError())

            }
        }

        toolbar.setNavigationOnClickListener {
            navigate(Navigation.Back())
        }
        commonInput.clearable()

        commonInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            // Submits as soon as the text length equals codeLength exactly, for example on typing
            // the fourth character. Deleting back down to four characters submits again.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().length == codeLength) {
                    if (networkProvider.isConnected) {
                        viewModel.sendCode(type, preferredType, inputedLogin!!, s.toString())
                    } else {
                        showMessage(CommonMessage.NoNetworkError())
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
        sendButton.setOnClickListener {
            // The limit is CODE_INVALID_MAX, which is 3. The counter is raised by errors from both
            // flows collected below.
            if (screen.invalidCodeCount >= CODE_INVALID_MAX) {
                showMessage(
                    Message.Text(
                        screen.context.getString(R.string.auth_recover_code_limit_5008_error),
                    )
                )
            } else {
                val login = inputedLogin!!
                if (type.isNotEmpty()) {
                    viewModel.sendCode(type, preferredType, login, commonInput.text.toString())
                }

            }
        }

        // text input without suggestions
        commonInput.setInputType(524289)
        // The button starts disabled and invisible, so entry normally goes through the auto-submit
        // in onTextChanged. On tablets, onVisibilityChanged toggles only its visibility.
        sendButton.isEnabled = false
        sendButton.visibility = View.INVISIBLE
        commonInput.setText("")
        commonInput.hint = context.getString(R.string.auth_info_email_code_placeholder_text)

        // Any earlier registration is dropped first, so a repeated onCreate does not stack
        // listeners on the Activity.
        keyboardVisibilityEventListener?.unregister()
        // The cast throws ClassCastException if the screen's context is not an Activity.
        keyboardVisibilityEventListener = KeyboardVisibilityEvent.registerEventListener(
            context as Activity,
            screen as KeyboardVisibilityEventListener,
        )

        // collect suspends for the life of the scope. Each flow therefore gets its own launch, so
        // both are observed at once.
        getLifeCycleScope().launch {
            viewModel.sendCodeFlow.collect {
                when (it) {
                    is InputCodeViewModel.Result.Loading -> {


                    }
                    is InputCodeViewModel.Result.Success -> {
                        (screen.arguments as? Arguments)?.let { args ->
                            if (it.data == null) {
                                // Navigation happens only for Success with null data and only when
                                // Arguments exist. Success with non-null data does nothing. The
                                // code currently in the input is passed on.
                                navigate(
                                    AuthRouter.toEditPasswordScreen(
                                        args.type,
                                        preferredType,
                                        commonInput.text.toString(),
                                        inputedLogin!!
                                    )
                                )
                            }
                        }

                    }
                    is InputCodeViewModel.Result.Error -> {

                        when (it.t) {
                            is CodeException -> {
                                // Here only error code 5005 counts as a wrong attempt. When
                                // errorHandler has no text for the code, the message falls back to
                                // the 1007 validation string.
                                if (it.t.code == 5005)
                                    screen.invalidCodeCount++
                                showMessage(
                                    Message.Text(
                                        errorHandler.getStringForErrorWithContext(it.t.code)
                                            ?: context.getString(
                                                R.string.common_input_data_validation_1007_error
                                            )
                                    )
                                )
                            }
                            else -> {
                                showMessage(CommonMessage.error(it.t))
                            }
                        }
                    }
                }
            }
        }

        getLifeCycleScope().launch {
            viewModel.getCodeFlow.collect {
                when (it) {
                    is InputCodeViewModel.Result.Loading -> {
                    }
                    is InputCodeViewModel.Result.Success -> {
                        // resendTime is relative, so it is added to the current time to form an
                        // absolute end. Null data adds 0, which makes the end equal now and
                        // enables the button at once.
                        invalidateResendBtn(
                            type,
                            timeHandler.getTime() + (it.data?.resendTime ?: 0)
                        )
                    }
                    is InputCodeViewModel.Result.Error -> {
                        when (it.t) {
                            is CodeException -> {
                                // Unlike the send flow, every CodeException from a resend raises
                                // the counter, whatever its code.
                                screen.invalidCodeCount++
                                showMessage(
                                    Message.Text(
                                        errorHandler.getStringForErrorWithContext(it.t.code)
                                            ?: context.getString(
                                                R.string.common_input_data_validation_1007_error
                                            )
                                    )
                                )
                            }
                            else -> {
                                showMessage(CommonMessage.error(it.t))
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The keyboard listener is released before the base teardown runs.
     */
    override fun onDestroy() {
        keyboardVisibilityEventListener?.unregister()
        keyboardVisibilityEventListener = null
        super.onDestroy()
    }

    /**
     * Tablets only: the send button is hidden while the keyboard is open and shown once it closes.
     * On phones nothing changes.
     */
    override fun onVisibilityChanged(isOpen: Boolean) {
        if (isTablet) {
            val sendButton: ElberexButtonView = root.findViewById(R.id.send_button)
            if (isOpen) {
                sendButton.visibility = View.INVISIBLE
            } else {
                sendButton.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Runs in the lifecycle scope. For time = 3 it shows 3, 2 and 1 at one-second steps, then
     * enables the button after about three seconds.
     */
    private fun startTimer(time: Int) {
        disableResendButton()
        getLifeCycleScope().launch {
            // count down once per second, then allow a new request
            for (seconds in time downTo 1) {
                updateResendTime(seconds)
                delay(1000)
            }
            enableResendButton()
        }
    }

    fun enableResendButton() {

        val resendButton: TextView = root.findViewById(R.id.resend_button)
        resendButton.isEnabled = true
        // The type comes from the arguments rather than the local in onCreate. When Arguments are
        // absent it is empty, which selects the SMS label unless isOnlyEmail is true.
        val type = (arguments as? Arguments)?.type ?: ""

        if (isOnlyEmail || type == "email") {
            resendButton.setText(R.string.auth_recover_get_new_code_button)
        } else {
            resendButton.setText(R.string.auth_recover_get_new_code_sms_button)
        }
        resendButton.isClickable = true
        // The TextSecondary and Caption styles visually mark the enabled and disabled states.
        TextViewCompat.setTextAppearance(resendButton, R.style.TextSecondary)
    }
    fun disableResendButton() {
        val resendButton: TextView = root.findViewById(R.id.resend_button)
        resendButton.isEnabled = false
        resendButton.isClickable = false
        TextViewCompat.setTextAppearance(resendButton, R.style.Caption)
    }

    fun updateResendTime(seconds: Int) {
        // The lookup is treated as nullable, so the update is skipped if the view is missing.
        val recoverBtn: TextView? = root.findViewById(R.id.resend_button)
        recoverBtn?.run {
            visible()
            text =
                context.getString(R.string.auth_restore_password_text_email_time_text, seconds)
        }
    }

    /**
     * The end time is saved per type and then read back, and the remaining seconds are end minus
     * now. For now = 1000: time = 1060 gives 60 and a countdown, while time = 990 gives -10 and an
     * enabled button. toInt truncates the Long.
     */
    internal fun invalidateResendBtn(type: String, time: Long) {
        resourceManager.saveEndTime(type, time)
        val seconds = (resourceManager.getEndTime(type) - timeHandler.getTime()).toInt()

        if (seconds > 0) {
            this.startTimer(seconds)
            disableResendButton()
        } else {
            enableResendButton()
        }
    }

    companion object {
        /**
         * The length at which onTextChanged auto-submits.
         */
        const val codeLength = 4
        private const val CODE_INVALID_MAX = 3
    }

    /**
     * Shared by both result flows and the send button. It lives only in this instance and is not
     * persisted.
     */
    internal var invalidCodeCount = 0

    /**
     * type selects the channel texts and the key for saved end times. time is an absolute end in
     * TimeHandler's units.
     */
    class Arguments(
        val type: String,
        val time: Long
    ) : ScreenArguments
}
