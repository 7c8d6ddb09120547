/*
 * Shows the verification-code step for a phone or email address, sends the typed code as soon as
 * it is complete, and runs a countdown before a new code may be requested. onCreate wires the
 * views, starts collecting CodeViewModel's dataFlow, asks the view model for the form data, and
 * starts the timer from an end time kept in RestoreResourceManager for the argument's type. The
 * collected results fill the adapter, restart the timer, count refused codes and navigate on
 * acceptance. Typing reaches the screen through onItemClick with "update", which calls
 * verifyCodeFields. The fields invalidCodeCount, isCodeSend and sentCode are shared by these paths
 * and live only as long as this screen instance.
 */
package com.elberex.authorization.screens.verification.code

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.authorization.AuthRouter
import com.elberex.authorization.R
import com.elberex.authorization.data.models.VerificationModel
import com.elberex.authorization.screens.verification.NewVerificationAdapter
import com.elberex.authorization.screens.verification.code.CodeViewModel.Result.Accepted
import com.elberex.authorization.screens.verification.code.CodeViewModel.Result.Error
import com.elberex.authorization.screens.verification.code.CodeViewModel.Result.Loading
import com.elberex.authorization.screens.verification.code.CodeViewModel.Result.OnNewCodeRequested
import com.elberex.authorization.screens.verification.code.CodeViewModel.Result.Success
import com.elberex.authorization.services.UserVerificationStorage
import com.elberex.authorization.services.restore.RestoreResourceManager
import com.elberex.common_utils.navigation.Navigation
import com.elberex.common_utils.notification.Message
import com.elberex.core.app.BaseApp
import com.elberex.core.experemental.screens.ElberexScreen
import com.elberex.core.experemental.screens.StubAndroidView
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.experemental.screens.viewmodel.lifeCycleScope
import com.elberex.core.experemental.screens.viewmodel.viewModels
import com.elberex.core.hideKeyboard
import com.elberex.core.services.CodeException
import com.elberex.core.services.analytics.AuthAnalyticService
import com.elberex.core.services.time.TimeHandler
import com.elberex.core.view.DrawableProgressView
import com.elberex.core.view.ElberexButtonView
import com.elberex.screens.android.screenoptions.OptionValue
import com.elberex.screens.android.screenoptions.ScreenOptions
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@ScreenOptions(hasActionBar = OptionValue.DISABLED)
class CodeScreen : ElberexScreen(), NewVerificationAdapter.OnItemClickListener {
    private val viewModel by viewModels<CodeViewModel>()
    /**
     * Counts only errors that are CodeException. getNewCode refuses new requests once this count
     * reaches CODE_INVALID_MAX, and the end of each countdown resets it to 0.
     */
    private var invalidCodeCount = 0
    /**
     * The running countdown. startTimer cancels it before launching another, so two loops never
     * write the button text at the same time.
     */
    private var timerJob: Job? = null

    private val resourceManager = BaseApp.getApplication().assembly.getInstance(RestoreResourceManager::class.java)
    private val verificationStorage = BaseApp.getApplication().assembly.getInstance(UserVerificationStorage::class.java)
    private val timeHandler = BaseApp.getApplication().assembly.getInstance(TimeHandler::class.java)
    /**
     * Delay taken from the new-code response. The timer loop waits one second per unit, so it is
     * treated as seconds.
     */
    private var resendTime: Int = 0
    /**
     * isCodeSend and sentCode stop the same complete code from being sent again on each "update"
     * event from the adapter.
     */
    private var isCodeSend = false
    private var sentCode = ""
    private val analyticService = BaseApp.getApplication().assembly.getInstance(AuthAnalyticService::class.java)

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup): View {
        return layoutInflater.inflate(R.layout.screen_verification, container, false)
    }

    override fun onCreate() {
        super.onCreate()
        val progressBar: DrawableProgressView = root.findViewById(R.id.progress_bar)

        val sendBtn = root.findViewById<ElberexButtonView>(R.id.send_btn)
        val resendButton = root.findViewById<TextView>(R.id.resend_button) as TextView
        resendButton.setOnClickListener { getNewCode() }
        // The send button is hidden and only resend is offered, because verifyCodeFields submits a
        // complete code by itself.
        resendButton.setVisibility(View.VISIBLE)
        sendBtn.setVisibility(View.GONE)

        val toolbar = root.findViewById<Toolbar>(R.id.toolbar).apply {
            navigationIcon = ContextCompat.getDrawable(this@CodeScreen.context, R.drawable.ic_arrow_back)
            setNavigationOnClickListener { navigate(Navigation.Back()) }
        }
        val adapter = NewVerificationAdapter(this)
        root.findViewById<RecyclerView>(R.id.list).apply {
            layoutManager = LinearLayoutManager(this@CodeScreen.context)
            this.adapter = adapter
        }
        (arguments as? CodeArguments)?.let { arguments ->
            progressBar.max = arguments.maxProgress
            progressBar.progress = arguments.currentProgress

            lifeCycleScope.launch {
                viewModel.dataFlow.collect {
                    when (it) {
                        is Loading -> {
                        }
                        is Success -> {
                            adapter.setData(it.data)
                        }
                        is OnNewCodeRequested -> {
                            resendTime = it.verified.resendTime
                            // Stores the end as now plus resendTime and then derives the countdown
                            // back from it. For example, resendTime 60 gives a 60-second timer,
                            // and the saved end lets a later startTimer call pick up the same
                            // deadline.
                            resourceManager.saveEndTime(arguments.type, timeHandler.time + resendTime)
                            startTimer(resourceManager.getEndTime(arguments.type) - timeHandler.time)
                            (view as StubAndroidView).fadeOutProgress()
                        }
                        is Error -> {
                            // A code or a new-code request that the server refuses counts toward
                            // the limit, as on the restore screen; a lost connection doesn't.
                            if (it.t is CodeException) invalidCodeCount++
                            showMessage(CommonMessage.error(it.t))
                        }
                        is Accepted -> {
                            // Only "phone" and "email" clear their pending verification screen.
                            // Any other type navigates without touching the storage.
                            when (arguments.type) {
                                "phone" -> verificationStorage.removeScreen("phone")
                                "email" -> verificationStorage.removeScreen("email")
                            }
                            navigate(AuthRouter.toAfterLoginScreen())
                        }
                    }
                }
            }
            viewModel.request(arguments.type, arguments.inputedAdress)
            // The countdown uses the stored deadline. If that deadline has already passed, for
            // example end 100 and now 130, the difference is -30, the loop runs zero times, and
            // the button is enabled at once.
            startTimer(resourceManager.getEndTime(arguments.type) - timeHandler.time)
        }
    }

    private fun getNewCode() {
        // Once the limit is reached, no request goes to the view model until the timer finishes
        // and resets the count.
        if (invalidCodeCount < CODE_INVALID_MAX) {
            (arguments as? CodeArguments)?.let { arguments ->
                viewModel.getNewCode(arguments.type, arguments.inputedAdress)
            }
        } else {
            val message = Message.Resource(R.string.auth_recover_code_limit_5008_error)
            showMessage(message)
        }
    }

    override fun onItemClick(item: VerificationModel, action: String) {
        when {
            // "update" comes on every input change, so verifyCodeFields has to tolerate incomplete
            // and repeated input.
            action == "update" -> {
                verifyCodeFields()
            }
            // Only a click on the item whose formType is "skip_btn" is handled. Other clicks are
            // ignored.
            action == "click" && item.formType == "skip_btn" -> {
                (arguments as? CodeArguments)?.let { arguments ->
                    showSkipDialog(arguments.type) {
                        // Skipping clears the stored screen for the type and sends the matching
                        // analytics event before it leaves for the after-login screen.
                        when (arguments.type) {
                            "email" -> {
                                verificationStorage.removeScreen("email")
                                analyticService.sendEmailValidationSkipEvent()
                            }
                            "phone" -> {
                                verificationStorage.removeScreen("phone")
                                analyticService.sendPhoneValidationSkipEvent()
                            }
                        }

                        navigate(AuthRouter.toAfterLoginScreen())
                    }
                }

            }
        }
    }

    private fun showSkipDialog(type: String, onAccept: () -> Unit) {
        val dialogBuilder = MaterialAlertDialogBuilder(context)
        // The skip action runs only from the positive button, after the keyboard is hidden. Cancel
        // just dismisses the dialog.
        dialogBuilder.setPositiveButton(R.string.auth_info_email_skip_verification_button_text) { _, _ ->
            root.hideKeyboard()
            onAccept()
        }
        dialogBuilder.setNegativeButton(android.R.string.cancel) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
        dialogBuilder.setTitle(R.string.auth_info_email_skip_verification_title_text)
        // A type other than "email" or "phone" leaves the dialog with a title but no message.
        when (type) {
            "email" -> dialogBuilder.setMessage(R.string.auth_verif_email_ok_btn_hint_text)
            "phone" -> dialogBuilder.setMessage(R.string.auth_skip_verif_phone_hint)
            else -> null
        }
        dialogBuilder.show().apply {
            val maxWidth = context.resources.displayMetrics.widthPixels
            val minWidth = context.resources.getDimensionPixelSize(R.dimen.auth_email_dialog_width)
            // The width is the dimension resource capped at the screen width. For example, a
            // 1000px dimension on a 720px screen gives 720. The height is left as the dialog set
            // it.
            val width = minOf(maxWidth, minWidth)
            window?.setLayout(width, window!!.attributes.height)
        }

    }

    private fun verifyCodeFields() {
        val adapter = root.findViewById<RecyclerView>(R.id.list).adapter as? NewVerificationAdapter
        adapter?.let {
            val imputedCode = getInputedText(it)
            // With codeLength 4, entering "1234" sends it and records it. Another update with
            // "1234" goes to the else branch and nothing is resent. Changing it to "1235" sends
            // the new code.
            if (imputedCode.length == codeLength && (!isCodeSend || imputedCode != sentCode)) {
                (arguments as? CodeArguments)?.let { arguments ->
                    view.hideKeyboard()
                    isCodeSend = true
                    sentCode = imputedCode
                    viewModel.sendCode(arguments.type, imputedCode)
                }
            } else {
                // A full code that differs from the one already sent is sent by the branch above,
                // so only an incomplete code clears the flag here.
                isCodeSend = imputedCode.length == codeLength
            }
        }
    }

    private fun getInputedText(adapter: NewVerificationAdapter): String {
        // Reads the first item whose formType is "text_input". An empty string comes back when no
        // such item exists or it has no input, and that never matches codeLength.
        return adapter.items.firstOrNull { it.formType == "text_input" }?.input ?: ""
    }

    private fun startTimer(time: Long) {
        // The button is disabled and restyled before the loop starts, so it cannot be clicked
        // while a countdown is running.
        val resendBtn = root.findViewById<TextView>(R.id.resend_button)
        resendBtn.apply {
            isEnabled = false
            isClickable = false
            TextViewCompat.setTextAppearance(this, R.style.Caption)
        }
        timerJob?.cancel()
        timerJob = lifeCycleScope.launch {
            // The displayed value falls from time to 1 at one-second steps. For example, time 30
            // shows 30, 29, … 1. time.toInt() truncates the Long before looping.
            for (i in 0 until time.toInt()) {
                resendBtn.text = context.getString(R.string.auth_info_phone_newcode_after_time_hint_text, time - i)
                delay(1000)
            }
            // The end of the countdown both clears the refusal count and re-enables the resend
            // button with its normal text and style.
            invalidCodeCount = 0
            resendBtn.apply {
                isEnabled = true
                setText(R.string.auth_recover_get_new_code_button)
                isClickable = true
                TextViewCompat.setTextAppearance(this, R.style.TextSecondary)
            }
        }
    }

    companion object {
        /**
         * The exact length a typed code must have before verifyCodeFields sends it.
         */
        const val codeLength = 4
        /**
         * The number of refused codes after which getNewCode shows the limit message instead of
         * requesting a new code.
         */
        const val CODE_INVALID_MAX = 3
    }
}
