/*
 * Binds a login and password form to the LoginPasswordComponent in the holder's actualData and
 * reports user actions to an OnComponentClickListener as string action keys. refreshState fills
 * the fields while the text watcher is muted, then recomputes button state once. From then on,
 * typing runs updateButtons again. Pressing enter copies the field values back into the component
 * before reporting "click_login", so the listener reads the current input from actualData.
 */
package com.elberex.authorization.screens.login.login_pass

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.TextView
import com.elberex.authorization.R_2
import com.elberex.commonresources.clearable
import com.elberex.commonresources.passwordToggle
import com.elberex.commonresources.views.elberex_edit_text.ElberexEditText
import com.elberex.commonresources.views.elberex_edit_text.HidePasswordOnEmptyListener
import com.elberex.core.data.ButtonComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.LoginPasswordComponent
import com.elberex.core.data.components.ComponentHolder
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.view.ElberexButtonView

class LoginPasswordViewHolder(
    itemView: View,
    loginActionsListener: OnComponentClickListener
) : ComponentHolder(itemView), LoginPassChangeListener.LoginPassProvider {

    /**
     * These views are resolved lazily, but init touches each of them, so every lookup happens
     * while the holder is being constructed.
     */
    private val loginView: ElberexEditText by lazy { itemView.findViewById(R_2.id.login) }
    private val passwordView: ElberexEditText by lazy { itemView.findViewById(R_2.id.password) }
    private val save: CheckBox by lazy { itemView.findViewById(R_2.id.save) }
    private val enter: ElberexButtonView by lazy { itemView.findViewById(R_2.id.enter) }
    private val biometricEnter: ElberexButtonView by lazy{ itemView.findViewById(R_2.id.biometric_enter) }
    private val loginHelp: TextView by lazy { itemView.findViewById(R_2.id.login_help) }
    /**
     * Built eagerly, so creating it forces the passwordView lookup at construction; hidePassword
     * and refreshState both act through this listener.
     */
    private val hidePasswordOnEmptyListener =
        HidePasswordOnEmptyListener(passwordView)

    // The keyboard's Done action submits the login
    private val doneActionListener = TextView.OnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Going through enter's click listener means Done also writes the input into the
            // component before "click_login" is reported.
            enter.performClick()
            return@OnEditorActionListener true
        }
        false
    }
    /**
     * Starts false so that text events before the first refreshState do not run updateButtons;
     * refreshState turns it off again while it writes the fields.
     */
    private var isChangeListenersEnabled = false

    private val enterButtonTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(
            s: CharSequence,
            start: Int,
            before: Int,
            count: Int
        ) {
            // While refreshState is calling setText this skips the update, and refreshState calls
            // updateButtons once at the end instead.
            if (isChangeListenersEnabled) {
                updateButtons()
            }
        }

        override fun afterTextChanged(s: Editable) {}
    }

    init {
        // updateUserInput must run first so the listener finds the typed login, password and save
        // flag in actualData.
        enter.setOnClickListener {
            updateUserInput()
            loginActionsListener.onComponentClick(actualData, "click_login")
        }
        // The checkbox state reaches the component only through updateUserInput, which runs when
        // enter is pressed, not here.
        save.setOnClickListener {
            loginActionsListener.onComponentClick(actualData, "click_save_password")
        }

        loginView.addTextChangedListener(enterButtonTextWatcher)
        loginView.clearable()
        passwordView.addTextChangedListener(enterButtonTextWatcher)
        passwordView.addTextChangedListener(hidePasswordOnEmptyListener)
        passwordView.setOnEditorActionListener(doneActionListener)
        passwordView.passwordToggle()

        loginHelp.setOnClickListener {
            loginActionsListener.onComponentClick(actualData, "click_help")
        }

        biometricEnter.setOnClickListener {
            loginActionsListener.onComponentClick(actualData, "click_biometric")
        }
    }

    override fun hidePassword() {
        hidePasswordOnEmptyListener.hidePassword()
    }

    /**
     * Once refreshState has enabled the watcher, clearing the text runs updateButtons, which
     * disables enter.
     */
    override fun clearPassword() {
        save.isChecked = false
        passwordView.setText("")
    }

    fun hideBiometricBtn()
    {
        biometricEnter.visibility = View.GONE
    }
    fun showBiometricBtn()
    {
        biometricEnter.visibility = View.VISIBLE
    }

    /**
     * Hint and button text are applied even without a LoginPasswordComponent; without one, the
     * method returns before the fields are filled or the buttons updated.
     */
    override fun refreshState(actualData: ComponentData) {
        loginView.hint = actualData.get<DescriptionComponent>()?.description
        enter.text = actualData.get<ButtonComponent>()?.text
        val loginPassword = actualData.get<LoginPasswordComponent>() ?: return
        hidePasswordOnEmptyListener.showActionOnce(loginPassword.password.isEmpty())

       // Muted so that each setText below does not recompute the buttons with half-filled fields.
       isChangeListenersEnabled = false
        loginView.setText(loginPassword.login)
        passwordView.setText(loginPassword.password)
        save.isChecked = loginPassword.savePassword
        isChangeListenersEnabled = true

        // Runs after the fields are filled so a restored password starts masked; then the buttons
        // are computed once from the final values.
        hidePassword()
        updateButtons()
    }

    private fun updateButtons() {
        val login = loginView.text.toString()
        val password = passwordView.text.toString()
        // Example: login "user" with an empty password leaves enter disabled.
        enter.isEnabled = !login.isEmpty() && !password.isEmpty()

        val component = actualData.get<LoginPasswordComponent>()
        if (component!=null)
        {
        // Example: with useBiometric true and "user" in loginVariants, typing "user" shows the
        // button and typing "use" hides it. With no component, visibility stays as it was.
        if (component.useBiometric && component.loginVariants.contains(login))
            showBiometricBtn()
        else
            hideBiometricBtn()
        }
    }

    private fun updateUserInput() {
        // Without a component nothing is written, yet the enter listener still reports
        // "click_login".
        val component = actualData.get<LoginPasswordComponent>() ?: return
        val login = loginView.text.toString()
        val password = passwordView.text.toString()
        component.login = login
        component.password = password
        component.savePassword = save.isChecked
    }


}
