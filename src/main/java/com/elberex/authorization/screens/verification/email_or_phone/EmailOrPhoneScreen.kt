/*
 * Shows a verification form whose fields come from the view model, checks the typed email or phone
 * locally and asks the view model for a code. The screen's arguments decide the type. onCreate
 * wires the list adapter, the send button and a collector of the view model's result flow, then
 * calls request to load the fields. A success result fills the adapter, and a code result stores
 * the expiry time, the resend end time and the input before opening the code screen. A skip item
 * in the list opens a confirmation dialog that leads past verification.
 */
package com.elberex.authorization.screens.verification.email_or_phone

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.authorization.AuthRouter
import com.elberex.authorization.R_2
import com.elberex.authorization.data.models.VerificationModel
import com.elberex.authorization.screens.verification.NewVerificationAdapter
import com.elberex.authorization.services.AuthorizationStringProvider
import com.elberex.authorization.services.UserVerificationStorage
import com.elberex.authorization.services.restore.RestoreResourceManager
import com.elberex.common_utils.navigation.Navigation
import com.elberex.common_utils.notification.Message
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.services.CodeException
import com.elberex.core.app.BaseApp
import com.elberex.core.hideKeyboard
import com.elberex.core.string
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.services.analytics.AuthAnalyticService
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.core.services.time.TimeHandler
import com.elberex.core.view.DrawableProgressView
import com.elberex.core.view.ElberexButtonView
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import com.elberex.screens.android.view.ToolbarController
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.launch

/**
 * The host action bar is disabled; the toolbar inside the inflated layout is used instead.
 */
@ScreenOptions(hasActionBar = OptionValue.DISABLED)
class EmailOrPhoneScreen : ElberexScreen(), NewVerificationAdapter.OnItemClickListener {

    private val viewModel by viewModels<EmailOrPhoneViewModel>()

    /**
     * These services are fetched from the application's assembly once, when the screen object is
     * built.
     */
    private val toolbarController =
        BaseApp.getApplication().assembly.getInstance(ToolbarController::class.java)
    private val resourceManager =
        BaseApp.getApplication().assembly.getInstance(RestoreResourceManager::class.java)
    private val timeHandler =
        BaseApp.getApplication().assembly.getInstance(TimeHandler::class.java)
    private val verificationStorage =
        BaseApp.getApplication().assembly.getInstance(UserVerificationStorage::class.java)
    private val configurationManager =
        BaseApp.getApplication().assembly.getInstance(ConfigurationManager::class.java)
    private val analyticService =
        BaseApp.getApplication().assembly.getInstance(AuthAnalyticService::class.java)
    private val stringProvider =
        BaseApp.getApplication().assembly.getInstance(AuthorizationStringProvider::class.java)

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(R_2.layout.screen_verification, container, false)
    }

    override fun onCreate() {
        super.onCreate()

        val progressView: DrawableProgressView = root.findViewById(R_2.id.progress_bar)
        val sendBtn: ElberexButtonView = root.findViewById(R_2.id.send_btn)
        val toolbar: Toolbar = root.findViewById(R_2.id.toolbar)
        val recyclerView: RecyclerView = root.findViewById(R_2.id.list)
        val adapter = NewVerificationAdapter(this)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(context)

        // Back from the toolbar targets the route named router_screen_login.
        toolbar.setNavigationOnClickListener { navigate(Navigation.Back("router_screen_login")) }
        toolbarController.setBackIconToClose()
        sendBtn.text = stringProvider.codeText
        // Only the last text assignment stays visible, so the button shows the next-button string.
        sendBtn.text = string(context, R_2.string.auth_info_user_next_button)

        // Without EmailOrPhoneArguments none of the block below runs: no click handler, no result
        // collection and no field request.
        val arguments = arguments as? EmailOrPhoneArguments
        arguments?.let { args ->
            sendBtn.setOnClickListener {
                val inputedText = getInputedText(adapter)
                // The argument type picks which check runs, and any other type value always falls
                // to the error message. For example, type phone with "+7 (900) 123-45-67" passes,
                // while type email with the same text fails.
                if ((args.type == "email" && isEmail(inputedText))
                    || (args.type == "phone" && isPhone(inputedText))
                ) {
                    viewModel.verify(args.type, inputedText)
                } else {
                    showMessage(Message.Resource(R_2.string.common_input_data_validation_1007_error))
                }
            }

            progressView.max = args.maxProgress
            progressView.progress = args.currentProgress

            // Because dataFlow is a StateFlow, this collector first receives the current value,
            // which is Loading until a use case reports back.
            lifeCycleScope.launch {
                viewModel.dataFlow.collect {
                    when (it) {
                        is EmailOrPhoneViewModel.Result.Loading -> Unit
                        is EmailOrPhoneViewModel.Result.Error -> {
                            showMessage(CommonMessage.error(it.t))

                            // After the error message is shown, error code 4006 still opens the
                            // code screen with the current input and progress.
                            if ((it.t as? CodeException)?.code == 4006) {
                                (this@EmailOrPhoneScreen.arguments as? EmailOrPhoneArguments)?.let {
                                    val inputedText = getInputedText(adapter)
                                    val screen =
                                        AuthRouter.toCodeScreen(
                                            it.type,
                                            inputedText,
                                            it.currentProgress,
                                            it.maxProgress
                                        )
                                    navigate(screen)
                                }
                            }
                        }
                        is EmailOrPhoneViewModel.Result.OnNewCodeRequested -> {
                            // Expiry and resend end are saved per type. The end time is made
                            // absolute: a clock of 1000 plus a resendTime of 60 gives 1060. The
                            // expireTime is saved as received.
                            resourceManager.saveExpireTime(
                                args.type,
                                it.verified.expireTime
                            )
                            resourceManager.saveEndTime(
                                args.type,
                                timeHandler.time + it.verified.resendTime
                            )

                            // The input is read again at this point, so the text present now is
                            // what gets stored and passed to the code screen.
                            val inputedText = getInputedText(adapter)
                            resourceManager.saveStoredInput(inputedText)

                            val screen =
                                AuthRouter.toCodeScreen(
                                    args.type,
                                    inputedText,
                                    args.currentProgress,
                                    args.maxProgress
                                )
                            navigate(screen)
                        }
                        is EmailOrPhoneViewModel.Result.Success -> {
                            // The form items shown come from here, including the text_input item
                            // that getInputedText reads.
                            adapter.setData(it.data)
                        }
                    }
                }
            }

            // Called after the collector is launched; the StateFlow keeps its latest value, so
            // even an early result still reaches the collector.
            viewModel.request(args.type)
        }

    }

    /**
     * Takes the first item whose form type is text_input. If no such item exists, it returns an
     * empty string, which neither isEmail nor isPhone accepts.
     */
    fun getInputedText(adapter: NewVerificationAdapter): String {
        return adapter.items.firstOrNull { it.formType == "text_input" }?.input ?: ""
    }

    private fun isEmail(text: String): Boolean {
        val regex = """^[^@]+@[^@]+\.[^@]+$""".toRegex()
        return text.matches(regex)
    }

    private fun isPhone(text: String): Boolean {
        // After trimming, the text needs at least nine characters, all digits, plus, space,
        // parentheses or hyphen. For example, 123-456-789 has eleven characters and passes, while
        // 12345678 has eight and fails.
        val regex = """^[0-9+\ ()-]{9,}$""".toRegex()
        return text.trim().matches(regex)
    }

    override fun onItemClick(item: VerificationModel, action: String) {
        when {
            // Only click actions on skip_btn items are handled; any other action or form type is
            // ignored.
            action == "click" -> {
                when (item.formType) {
                    "skip_btn" -> {
                        val arguments = arguments as? EmailOrPhoneArguments
                        arguments?.let {
                            // Inside this callback, it refers to the arguments object, so it.type
                            // is the screen's verification type.
                            showSkipDialog(it.type) {
                                when (it.type) {
                                    "email" -> {
                                        verificationStorage.removeScreen("email")
                                        analyticService.sendEmailValidationSkipEvent()
                                    }
                                    "phone" -> {
                                        verificationStorage.removeScreen("phone")
                                        analyticService.sendPhoneValidationSkipEvent()
                                    }
                                }
                                // Navigation also happens for a type other than email or phone,
                                // just without changes to storage or analytics.
                                val screen = AuthRouter.toAfterLoginScreen()
                                navigate(screen)
                            }
                        }
                    }
                }
            }
        }
    }

    fun showSkipDialog(type: String, onAccept: () -> Unit) {
        val dialog = MaterialAlertDialogBuilder(context).apply {
            // The keyboard is hidden before onAccept runs the skip path.
            setPositiveButton(R_2.string.auth_info_email_skip_verification_button_text) { _, _ ->
                hideKeyboard(root)
                onAccept()
            }
            setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }

            setTitle(R_2.string.auth_info_email_skip_verification_title_text)

            // Types other than email or phone get a dialog with no message.
            when (type) {
                "email" -> {
                    setMessage(R_2.string.auth_verif_email_ok_btn_hint_text)
                }
                "phone" -> {
                    setMessage(R_2.string.auth_skip_verif_phone_hint)
                }
            }
        }.show()

        // The dialog width is the smaller of the dimension and the screen width. For example, a
        // 1080 px screen and a 900 px dimension give 900. The window height is kept as it is.
        val maxWidth =
            dialog.context.resources.getDimensionPixelSize(R_2.dimen.auth_email_dialog_width)
        val contentWidth = Math.min(dialog.context.resources.displayMetrics.widthPixels, maxWidth)
        dialog.window?.let { window ->
            window.setLayout(contentWidth, window.attributes.height)
        }
    }

}
