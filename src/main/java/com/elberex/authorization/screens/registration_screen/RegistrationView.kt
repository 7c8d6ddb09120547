/*
 * Android view for the registration screen: it binds the login field and the register button and
 * forwards clicks, edits and back navigation to the presenter. The presenter in turn enables,
 * disables and notifies through its public methods. Each text change asks the presenter to
 * re-check the button, and the keyboard's Done action acts as a button tap. On tablets, keyboard
 * visibility hides or shows the button; that listener is registered in bindView and unregistered
 * in destroy.
 */
package com.elberex.authorization.screens.registration_screen

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.elberex.authorization.R_2
import com.elberex.commonresources.clearable
import com.elberex.commonresources.views.elberex_edit_text.ElberexEditText
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.gone
import com.elberex.core.services.Notifier
import com.elberex.core.view.ElberexButtonView
import com.elberex.core.visible
import com.elberex.screens.android.screen.base.AndroidView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import javax.inject.Inject
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar

/**
 * The injected isTablet sets both the orientation lock and the keyboard-driven hiding of the
 * button.
 */
class RegistrationView @Inject constructor(@param:IsTablet val isTablet: Boolean) :
    AndroidView<RegistrationPresenter>(), KeyboardVisibilityEventListener {

    /**
     * Handle kept so the keyboard listener can be unregistered on rebind and on destroy.
     */
    private var keyboardVisibilityEventListener: Unregistrar? = null

    override fun getLayoutId(): Int = R_2.layout.screen_frame_registration
    /**
     * These lazy lookups need root, so they must first be touched after the layout exists, as in
     * bindView.
     */
    private val login by lazy {
        root.findViewById<ElberexEditText>(R_2.id.login)
    }
    private val register by lazy { root.findViewById<ElberexButtonView>(R_2.id.register) }

    /**
     * Done goes through performClick, so it takes the same path as a tap, including hiding the
     * keyboard; other actions return false and keep their default handling.
     */
    private val doneActionListener =
        TextView.OnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                register.performClick()
                return@OnEditorActionListener true
            }
            false
        }

    private val registerButtonTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(
            sequence: CharSequence, start: Int, count: Int, after: Int
        ) {
        }

        override fun onTextChanged(
            sequence: CharSequence, start: Int, before: Int, count: Int
        ) {

            // The whole field is read rather than sequence, so the check runs on the full text at
            // each keystroke.
            presenter.checkLoginButton(login.text.toString())

        }

        override fun afterTextChanged(editable: Editable) {

        }
    }

    /**
     * Phones are locked to portrait; tablets are not.
     */
    override fun isForcePortrait(): Boolean = !isTablet

    override fun bindView(view: View) {
        register.setOnClickListener {
            // The keyboard is hidden before the presenter starts the request.
            hideKeyboard()
            presenter.onButtonClick(login.text.toString())
        }

        view.findViewById<Toolbar>(com.elberex.core.R_2.id.toolbar)
            .setNavigationOnClickListener { presenter.back() }

        login.addTextChangedListener(registerButtonTextWatcher)
        login.setOnEditorActionListener(doneActionListener)

        login.clearable()

        // Any earlier registration is dropped first, so binding again leaves a single listener.
        keyboardVisibilityEventListener?.unregister()
        keyboardVisibilityEventListener = KeyboardVisibilityEvent.registerEventListener(activity, this)
    }

    fun setButtonDisabled() {
        register.isEnabled = false
    }

    fun setButtonEnabled() {
        register.isEnabled = true
    }

    fun showToast(text: String) {
        com.elberex.core.services.Notifier.notify(root, text, Notifier.Length.LONG)
    }

    /**
     * Shown when the presenter gets error code -1; the OK button only dismisses the dialog.
     */
    fun showSettingsError() {
        val context = context
        val alertDialog = MaterialAlertDialogBuilder(context)

        alertDialog.setMessage(R_2.string.auth_alert_msg_if_old_backend)
        alertDialog.setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
        alertDialog.show()
    }

    override fun hided() {
        // The keyboard is hidden before the base class handles hiding.
        this.hideKeyboard()
        super.hided()
    }

    override fun destroy() {
        // Unregistered and cleared before super.destroy, so no keyboard listener stays registered
        // after the view is gone.
        keyboardVisibilityEventListener?.unregister()
        keyboardVisibilityEventListener = null
        super.destroy()
    }

    fun showRegisterBtn() {
        register.visible()
    }

    fun hideRegisterBtn() {
        register.gone()
    }

    /**
     * Phones ignore keyboard changes; on a tablet, isOpen true calls hideRegisterBtn and false
     * calls showRegisterBtn.
     */
    override fun onVisibilityChanged(isOpen: Boolean) {
        if (isTablet)
            if (isOpen) hideRegisterBtn() else showRegisterBtn()
    }
}
