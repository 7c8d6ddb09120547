/*
 * Android screen for entering an access code. It forwards the enter click, the toolbar navigation
 * and text changes to the presenter, and it draws whichever mode the presenter picks. setupView
 * shows entry with the remaining attempts. setupFailedScreen hides the input, shows a timer and
 * asks the presenter to start the countdown, whose ticks come back through setTimerText. The text
 * watcher and keyboard listener are attached while the screen is shown and removed in hided. An
 * open keyboard hides the enter button and version label.
 */
package com.elberex.core.module.accesscode.modules.screens

import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.elberex.commonresources.clearable
import com.elberex.commonresources.views.elberex_edit_text.ElberexEditText
import com.elberex.core.R_2
import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.services.Notifier
import com.elberex.core.view.ElberexButtonView
import com.elberex.screens.android.screen.base.AndroidView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar

class AccessCodeView : AndroidView<AccessCodePresenter>(), TextWatcher, KeyboardVisibilityEventListener {

    /**
     * A null handle means no keyboard listener is registered, which lets showed register again
     * after hided has cleared it.
     */
    private var keyboardVisibilityEventListener: Unregistrar? = null

    /**
     * These views are looked up from root on first use, so they can only be touched once root
     * exists.
     */
    private val enterBtn by lazy { root.findViewById<ElberexButtonView>(R_2.id.accept_code_btn) }
    private val exitBtn by lazy { root.findViewById<Toolbar>(R_2.id.toolbar) }
    private val inputCodeField by lazy { root.findViewById<ElberexEditText>(R_2.id.access_code_input) }
    private val accessCodeDescription by lazy { root.findViewById<TextView>(R_2.id.access_description) }
    private val attemptsField by lazy { root.findViewById<TextView>(R_2.id.attempts_field) }
    private val timerField by lazy { root.findViewById<TextView>(R_2.id.timer) }
    private val version by lazy { root.findViewById<View>(R_2.id.version) }
    /**
     * Read from the application's assembly as a Boolean instance named by IsTablet.
     */
    private val isTablet by lazy { BaseApp.getApplication().assembly.getNamedInstance(Boolean::class.java, IsTablet::class.java) }

    /**
     * Portrait is forced only when the device is not a tablet.
     */
    override fun isForcePortrait(): Boolean =
        !isTablet

    /**
     * Any earlier keyboard registration is unregistered before a new one, so repeated binding
     * leaves only one listener.
     */
    override fun bindView(view: View) {
        enterBtn.setOnClickListener { presenter.checkCode(inputCodeField.text.toString().trim()) }

        exitBtn.setNavigationOnClickListener { presenter.onExitClick() }
        inputCodeField.clearable()
        keyboardVisibilityEventListener?.unregister()
        keyboardVisibilityEventListener = KeyboardVisibilityEvent.registerEventListener(activity, this)
    }

    override fun afterTextChanged(s: Editable?) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    /**
     * The whole field text is read instead of s, and the presenter only checks whether it is
     * empty.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        presenter.onTextChanged(inputCodeField.text.toString())
    }

    /**
     * Text changes reach the presenter only between showed and hided. The keyboard listener is
     * registered here only if none is held. Orientation then follows the is_tablet resource:
     * landscape when it is true, portrait otherwise.
     */
    override fun showed() {
        super.showed()

        fadeOutProgress()
        inputCodeField.addTextChangedListener(this)
        if (keyboardVisibilityEventListener == null) {
            keyboardVisibilityEventListener = KeyboardVisibilityEvent.registerEventListener(activity, this)
        }
        activity.requestedOrientation = if (activity.resources.getBoolean(R_2.bool.is_tablet)) SCREEN_ORIENTATION_LANDSCAPE
        else SCREEN_ORIENTATION_PORTRAIT

    }

    /**
     * This reverses showed: it detaches both listeners, clears the handle so the next show
     * registers again, and closes the keyboard.
     */
    override fun hided() {
        super.hided()

        inputCodeField.removeTextChangedListener(this)
        keyboardVisibilityEventListener?.unregister()
        keyboardVisibilityEventListener = null
        hideKeyboard()
    }

    fun disposeKeyboard() {
        hideKeyboard()
    }


    override fun getLayoutId(): Int =
        R_2.layout.screen_access_code

    fun setupView(attempts: Int) {
        // The attempts count both picks the plural form and fills the text's number.
        attemptsField.text = context.resources.getQuantityString(R_2.plurals.auth_enter_access_code_attempts_text, attempts, attempts)
        attemptsField.visibility = View.VISIBLE
        enterBtn.visibility = View.VISIBLE
        inputCodeField.visibility = View.VISIBLE
        timerField.visibility = View.GONE
    }

    fun showExitDialog() {
        val builder = MaterialAlertDialogBuilder(context)
        builder.setTitle(R_2.string.auth_access_code_leave_popup_title_text)
        builder.setMessage(context.resources.getString(R_2.string.auth_access_code_leave_popup_hint_text))
        // Confirming hands the exit to the presenter, and the negative button only cancels the
        // dialog, so the screen stays.
        builder.setPositiveButton(R_2.string.auth_access_code_leave_yes_button_text) { _, _ -> presenter.onConfirmExit() }

        builder.setNegativeButton(R_2.string.auth_access_code_leave_no_button_text) { dialog, _ -> dialog.cancel() }
        builder.show()
    }

    /**
     * The input is hidden and only the timer stays visible.
     */
    fun setupFailedScreen(expiresTime: Int) {
        enterBtn.visibility = View.GONE
        inputCodeField.visibility = View.GONE
        attemptsField.visibility = View.GONE
        timerField.visibility = View.VISIBLE
        accessCodeDescription.text = context.getString(R_2.string.auth_wrong_access_code_all_attempts_used_go_to_manager_or_try_in_text)

        // expiresTime is in seconds and is turned into milliseconds with one-second ticks. For
        // example, 90 becomes 90000 ms and the timer shows "01:30" at once.
        presenter.startTimer(expiresTime * 1000L, 1000)
    }

    fun showConnectionError() {
        Notifier.notify(root, R_2.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)
    }

    fun disableButton() {
        enterBtn.isEnabled = false
    }

    fun enableButton() {
        enterBtn.isEnabled = true
    }

    fun setTimerText(time: String) {
        timerField.text = time
    }

    fun showErrorToast(attempsCount: Int) {
        Notifier.notify(root, context.resources.getQuantityString(R_2.plurals.auth_enter_access_code_text, attempsCount, attempsCount), Notifier.Length.LONG)
    }

    /**
     * While the keyboard is open, the enter button turns INVISIBLE and keeps its space, while the
     * version label is GONE and frees its space. When the keyboard closes, both are set back to
     * VISIBLE.
     */
    override fun onVisibilityChanged(isOpen: Boolean) {
        if (isOpen) {
            enterBtn.visibility = View.INVISIBLE
            version.visibility = View.GONE
        } else {
            enterBtn.visibility = View.VISIBLE
            version.visibility = View.VISIBLE
        }
    }
}
