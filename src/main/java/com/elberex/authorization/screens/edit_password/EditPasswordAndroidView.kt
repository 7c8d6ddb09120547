/*
 * Screen view for entering and saving a new password during recovery. bindView sets the texts,
 * attaches two text listeners, wires the save and back buttons, starts with save disabled, builds
 * a password-rule list around the presenter and registers for keyboard events. Every edit sends
 * the current text to the presenter for immediate and delayed validation. The presenter drives the
 * view back through the save-button toggles, the rule items, toasts and a success dialog. On
 * tablets the save button hides while the keyboard is open, and the keyboard registration is
 * released in destroy.
 */
package com.elberex.authorization.screens.edit_password

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isGone
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.authorization.R_2
import com.elberex.commonresources.passwordToggle
import com.elberex.commonresources.views.elberex_edit_text.ElberexEditText
import com.elberex.commonresources.views.elberex_edit_text.HidePasswordOnEmptyListener
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.gone
import com.elberex.core.services.Notifier
import com.elberex.core.view.password_rules.PasswordRuleItem
import com.elberex.core.view.password_rules.PasswordRulesAdapter
import com.elberex.core.visible
import com.elberex.screens.android.screen.base.AndroidView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import javax.inject.Inject
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar

/**
 * isTablet decides both whether the screen is locked to portrait and whether keyboard visibility
 * affects the save button.
 */
class EditPasswordAndroidView @Inject constructor(
    @IsTablet val isTablet: Boolean,
) : AndroidView<EditPasswordPresenter>(), KeyboardVisibilityEventListener {

    private val titleView: TextView by lazy { root.findViewById(R_2.id.title) }
    private val subtitle: TextView by lazy { root.findViewById(R_2.id.subtitle) }
    private val input: ElberexEditText by lazy { root.findViewById(R_2.id.restore_input) }
    private val saveButton: TextView by lazy { root.findViewById(R_2.id.send_button) }
    private val backBtn: Toolbar by lazy { root.findViewById(R_2.id.toolbar) }
    private val passwordRules: RecyclerView by lazy { root.findViewById(R_2.id.password_rules_list) }
    /**
     * Lazy, so it is built around the input only after the root view exists.
     */
    private val hidePasswordOnEmptyListener: HidePasswordOnEmptyListener by lazy {
        HidePasswordOnEmptyListener(input)
    }
    /**
     * Handle to the keyboard registration, kept so it can be unregistered on a rebind and on
     * destroy.
     */
    private var keyboardVisibilityEventListener: Unregistrar?  = null

    private val inputTextWatcher = object : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            // Nothing do
        }

        // Reads the whole text from the input rather than the changed slice s, and calls both
        // validations on every keystroke. The timing of the delayed check is left to the
        // presenter.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            presenter.onInputValidatePassword(
                pass = input.text.toString()
            )
            presenter.validatePasswordWithDelay(
                password = input.text.toString()
            )
        }

        override fun afterTextChanged(s: Editable) {
            // Nothing do
        }
    }

    /**
     * Phones are locked to portrait, while tablets may rotate.
     */
    override fun isForcePortrait(): Boolean = !isTablet

    override fun bindView(view: View) {
        titleView.setText(R_2.string.auth_recover_new_pass_screen_title_text)
        subtitle.isGone = true
        input.hint = context.getString(R_2.string.auth_recover_new_pass_title_text)
        input.addTextChangedListener(inputTextWatcher)
        input.addTextChangedListener(hidePasswordOnEmptyListener)
        input.passwordToggle()
        saveButton.setText(R_2.string.common_save_button)
        saveButton.setOnClickListener {
            // The keyboard is hidden first, so it does not stay open over the next screen or the
            // result dialog.
            hideKeyboard()
            presenter.onSaveClick(
                pass = input.text.toString()
            )
        }
        backBtn.setOnClickListener {
            hideKeyboard()
            // The toolbar back arrow goes through the router's return-to-login path instead of a
            // plain back step.
            presenter.router.goBackAndStartLogin()
        }
        // Save starts disabled and stays that way until enableSaveButton is called.
        disableSaveButton()

        passwordRules.adapter = PasswordRulesAdapter(presenter)
        passwordRules.setHasFixedSize(true)
        passwordRules.layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        // Dropping any earlier registration first keeps repeated bindView calls from leaving
        // duplicate keyboard listeners.
        keyboardVisibilityEventListener?.unregister()
        keyboardVisibilityEventListener = KeyboardVisibilityEvent.registerEventListener(activity, this)
    }

    override fun hided() {
        super.hided()
        // Runs after the base handling each time the screen is hidden, so the input's password
        // state is reset before the user returns.
        hidePasswordOnEmptyListener.hidePassword()
    }

    override fun destroy() {
        // Set to null so a later destroy does not unregister the same registration twice.
        keyboardVisibilityEventListener?.unregister()
        keyboardVisibilityEventListener = null
        super.destroy()
    }

    override fun getLayoutId(): Int = R_2.layout.screen_restore_password

    fun disableSaveButton() {
        saveButton.isEnabled = false
    }

    fun enableSaveButton() {
        saveButton.isEnabled = true
    }

    fun showAlertSuccess() {
        // Not cancelable, so the only way out is the positive button, which hands control to
        // presenter.onGoToAuthClick.
        MaterialAlertDialogBuilder(context)
            .setTitle(R_2.string.auth_recover_success_recovery_popup_title_text)
            .setMessage(R_2.string.auth_recover_success_recovery_popup_hint_text)
            .setPositiveButton(R_2.string.auth_recover_goto_auth_hint_text) { _, _ ->
                presenter.onGoToAuthClick()
            }.setCancelable(false)
            .show()
    }

    fun showToast(message: String) {
        Notifier.notify(root, message, Notifier.Length.LONG)
    }

    override fun getTitle(): String = ""

    private fun showSaveBtn() {
        saveButton.visible()
    }

    private fun hideSaveBtn() {
        saveButton.gone()
    }

    /**
     * The cast assumes the adapter is still the PasswordRulesAdapter set in bindView; any other
     * adapter type would make it fail.
     */
    fun setPasswordRules(result: List<PasswordRuleItem>) {
        (passwordRules.adapter as PasswordRulesAdapter<*>).setItems(result)
    }

    /**
     * Only tablets react here; on phones the save button stays visible whatever the keyboard does.
     * For example, on a tablet isOpen true hides the button and isOpen false shows it again.
     */
    override fun onVisibilityChanged(isOpen: Boolean) {
        if (isTablet) {
            if (isOpen) {
                hideSaveBtn()
            } else {
                showSaveBtn()
            }
        }
    }
}
