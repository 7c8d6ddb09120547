/*
 * Screen view for changing a password in two stages on one input: first the current password is
 * entered, then setInputNewPasswordFields clears the field and its error and retitles the toolbar
 * and button. bindView wires the toolbar's back action, the save button and a text watcher to the
 * presenter, and fills a rule list through PasswordRulesAdapter. It ends by putting the screen in
 * the old-password stage. Every keystroke reaches the presenter twice, as raw text and for delayed
 * validation, and the presenter answers through methods such as showInputError, setPasswordRules
 * and the save-button toggles.
 */
package com.elberex.profile.screens.edit

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.elberex.commonresources.passwordToggle
import com.elberex.commonresources.views.elberex_edit_text.ElberexEditText
import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.services.Notifier
import com.elberex.core.view.ElberexButtonView
import com.elberex.core.view.password_rules.PasswordRuleItem
import com.elberex.core.view.password_rules.PasswordRulesAdapter
import com.elberex.profile.R_2
import com.elberex.screens.android.screen.base.AndroidView
import com.elberex.screens.android.view.ToolbarController
import javax.inject.Inject

class EditPasswordAndroidView @Inject constructor(
	@IsTablet private val isTablet: Boolean
) : AndroidView<EditPasswordPresenter>() {

	/**
	 * Taken from the application assembly when the view is constructed, not injected like
	 * isTablet.
	 */
	private val toolbarController: ToolbarController = BaseApp.getApplication().assembly
		.getInstance(ToolbarController::class.java)

	private val toolBar: Toolbar by lazy {
		root.findViewById<Toolbar>(R_2.id.toolbar)
	}

	private val input: ElberexEditText by lazy {
		root.findViewById<ElberexEditText>(R_2.id.edit_password_text)
	}

	/**
	 * Nullable, and every use goes through a safe call, so without this list in the layout the
	 * rule setup and setPasswordRules do nothing.
	 */
	private val passwordRules: RecyclerView? by lazy {
		root.findViewById<RecyclerView>(R_2.id.password_rules_list)
	}

	private val saveButton by lazy {
		root.findViewById<ElberexButtonView>(R_2.id.save_button)
	}

	private val passwordChangeListener = PasswordChangeListener()

	override fun getLayoutId(): Int = R_2.layout.screen_edit

	override fun bindView(view: View) {
		toolbarController.setBackIconToClose()
		toolBar.setNavigationOnClickListener { presenter.back() }
		toolBar.findViewById<Toolbar>(R_2.id.toolbar).title

		val manager = LinearLayoutManager(context)
		manager.orientation = LinearLayoutManager.VERTICAL
		passwordRules?.layoutManager = manager

		val adapter = PasswordRulesAdapter(presenter)
		passwordRules?.adapter = adapter
		passwordRules?.setHasFixedSize(true)
		saveButton?.setOnClickListener {
			// The same call serves both stages; only the current text is passed.
			presenter.onDoneClick(input.text.toString())

		}
		// On tablets a tap on the root view closes the screen, just as the toolbar's back button
		// does.
		if (isTablet) {
			view.setOnClickListener { presenter.back() }
		}
		input.addTextChangedListener(passwordChangeListener)

		// Also puts the incorrect-password text into input.error ahead of time; the new-password
		// stage clears it.
		setInputOldPasswordFields()
	}

	override fun showed() {
		super.showed()
		// Runs on every show, not just once in bindView.
		input.passwordToggle()
	}

	fun getInputPassword() = input.text.toString()

	fun setInputOldPasswordFields() {
		saveButton.setText(R_2.string.common_continue_button)
		toolBar.title = context.getString(R_2.string.profile_current_pass_text)
		input.error = context.getString(R_2.string.common_incorrect_password_error)
	}

	fun setInputNewPasswordFields() {
		// Clearing the text fires the watcher, so the presenter gets an empty change and a delayed
		// validation of "".
		input.setText("")
		input.passwordToggle()
		saveButton.setText(R_2.string.profile_data_user_edit_save_button)
		toolBar.title = context.getString(R_2.string.profile_change_password_title)
		input.error = null
		input.hideError()
		// Undoes the isActivated = true that showInputError sets.
		input.isActivated = false
	}

	fun showInputError() {
		input.showError()
		input.isActivated = true
	}

	fun showToast(text: String) {
		Notifier.notify(root, text, Notifier.Length.LONG)
	}

	fun disableSaveButton() {
		saveButton?.isEnabled = false
	}

	fun enableSaveButton() {
		saveButton?.isEnabled = true
	}

	fun showNetworkError() {
		val message = context.getString(R_2.string.common_internet_connect_error_alert_text)
		showToast(message)
	}

	fun showProfileChangedToast() {
		val message = context.getString(R_2.string.common_pass_change_hint_text)
		showToast(message)
	}

	/**
	 * Because of the as? cast, if the adapter is missing or of another type, the items are dropped
	 * without any error.
	 */
	fun setPasswordRules(result: List<PasswordRuleItem>) {
		(passwordRules?.adapter as? PasswordRulesAdapter<*>)?.setItems(result)
	}

	override fun isTransparent(): Boolean = true

	/**
	 * Inner, so it can reach the outer view's presenter.
	 */
	private inner class PasswordChangeListener : TextWatcher {
		override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

		override fun onTextChanged(
			s: CharSequence,
			start: Int,
			before: Int,
			count: Int
		) {
			presenter.onPasswordChanged(s)
			presenter.validatePasswordWithDelay(s.toString())
		}

		override fun afterTextChanged(s: Editable) {}
	}

}
