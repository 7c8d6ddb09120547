/*
 * Reads the login from the field, decides by a pattern whether it is a phone or an e-mail, saves
 * it and asks the view model to send a code. Results come back through a flow collected for the
 * screen's lifecycle.
 */
package com.elberex.authorization.screens.restore.restore_password

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.elberex.authorization.AuthRouter
import com.elberex.authorization.R
import com.elberex.authorization.services.restore.RestoreResourceManager
import com.elberex.common_utils.navigation.Navigation
import com.elberex.commonresources.views.elberex_edit_text.ElberexEditText
import com.elberex.core.app.BaseApp
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.getLifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.services.time.TimeHandler
import com.elberex.core.view.ElberexButtonView
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import kotlinx.coroutines.launch

/**
 * The first step of password recovery: the user's e-mail or phone, to which the code is sent; the
 * code entry ([com.elberex.authorization.screens.restore.input_code.InputCodeScreen]) follows with
 * what was typed kept in [RestoreResourceManager].
 */
@ScreenOptions(hasActionBar = OptionValue.DISABLED)
class RestorePasswordScreen : ElberexScreen() {

    private val viewModel: RestorePasswordViewModel by viewModels()

    /**
     * Resolved from the app's assembly on first use instead of being injected, as is timeHandler
     * below.
     */
    private val resourceManager: RestoreResourceManager by lazy {
        BaseApp.getApplication().assembly.getInstance(RestoreResourceManager::class.java)
    }
    private val timeHandler: TimeHandler by lazy {
        BaseApp.getApplication().assembly.getInstance(TimeHandler::class.java)
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater, container: ViewGroup
    ): View = layoutInflater.inflate(R.layout.screen_restore_password, container, false)

    override fun onCreate() {
        super.onCreate()
        val input: ElberexEditText = root.findViewById(R.id.restore_input)
        val sendButton: ElberexButtonView = root.findViewById(R.id.send_button)
        // Shared by the click handler and the collector. It is set on each tap and read when a
        // Success arrives, so navigation uses the type of the latest request.
        var type = ""

        root.findViewById<TextView>(R.id.title).setText(R.string.auth_recovery_pass_screen_title_text)
        root.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { navigate(Navigation.Back()) }
        input.hint = context.getString(R.string.auth_default_login_placeholder)
        sendButton.setText(R.string.auth_recover_pass_button)
        sendButton.setOnClickListener {
            val login = input.text.toString().trim()
            type = if (login.matches(PHONE)) "phone" else "email"
            resourceManager.saveStoredInput(login)
            viewModel.request(type, login)
        }

        getLifeCycleScope().launch {
            // Loading does nothing. Success turns the relative resendTime into a point on
            // timeHandler's clock (a time of 1000 plus 60 gives 1060) before opening the code
            // screen. Error shows the failure as a message and leaves the field as it is.
            viewModel.dataFlow.collect {
                when (it) {
                    is RestorePasswordViewModel.Result.Loading -> Unit
                    is RestorePasswordViewModel.Result.Success ->
                        navigate(AuthRouter.toInputCodeScreen(type, timeHandler.time + it.data.resendTime))
                    is RestorePasswordViewModel.Result.Error -> showMessage(CommonMessage.error(it.t))
                }
            }
        }
    }

    private companion object {
        /**
         * At least nine characters, all digits, plus, space, brackets or dash; a letter or @
         * anywhere makes it an e-mail. Input is trimmed before matching.
         */
        val PHONE = """^[0-9+\ ()-]{9,}$""".toRegex()
    }
}
