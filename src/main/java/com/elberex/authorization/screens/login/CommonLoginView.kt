/*
 * Base Android list screen for the login flows. bindView wires the registration row, the toolbar
 * back navigation and the language menu to the presenter. The remaining methods are called by the
 * presenter to change what the screen shows: toasts, dialogs, the biometric prompt, the back
 * button, the registration row and the list items. bindView has to run before any of them, because
 * the bound views and the toolbar menu are set up there.
 */
package com.elberex.authorization.screens.login

import android.view.MenuItem
import android.view.View
import android.webkit.CookieManager
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.elberex.authorization.R_2
import com.elberex.common_utils.notification.Dialog
import com.elberex.core.app.BaseApp
import com.elberex.core.bind
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.ComponentAdapter
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.dialogs.SelectInterfaceLocaleDialog
import com.elberex.core.getFlag
import com.elberex.core.gone
import com.elberex.core.screens.biometric.requestBiometric
import com.elberex.core.services.LocaleModel
import com.elberex.core.services.Notifier
import com.elberex.core.showWithCustomizeButtons
import com.elberex.core.string
import com.elberex.core.view.ElberexToolbar
import com.elberex.core.visible
import com.elberex.screens.Screen
import com.elberex.screens.android.screen.list.AndroidListView
import com.google.android.material.dialog.MaterialAlertDialogBuilder

abstract class CommonLoginView : AndroidListView<CommonLoginPresenter, ComponentAdapter>() {

    private val registration: View by bind(R_2.id.registration)
    private val toolbar: ElberexToolbar by bind(R_2.id.toolbar)

    /**
     * Resolved lazily from the application assembly as a boxed Boolean instance qualified by
     * IsTablet; javaObjectType is needed because a named Boolean instance is requested, not a
     * primitive.
     */
    private val isTablet by lazy {
        BaseApp.getApplication().assembly.getNamedInstance(Boolean::class.javaObjectType, IsTablet::class.java)
    }

    /**
     * The first access must come after inflateMenu in bindView, because findItem on an empty menu
     * returns null and the non-null MenuItem type would then fail.
     */
    private val languageMenuItem: MenuItem by lazy {
        toolbar.menu.findItem(R_2.id.language)
    }

    /**
     * Phones are locked to portrait and tablets are not: isTablet false gives true.
     */
    override fun isForcePortrait(): Boolean = !isTablet

    override fun getLayoutId(): Int = R_2.layout.screen_frame_login

    override fun bindView(view: View?) {
        super.bindView(view)
        registration.setOnClickListener { presenter.onRegistrationClick() }

        toolbar.inflateMenu(R_2.menu.login_menu)
        toolbar.setNavigationOnClickListener { presenter.back() }
        // Taps land on the item's action view, so the listener is attached there; if the item has
        // no action view, no listener is set.
        languageMenuItem.actionView?.setOnClickListener {
            presenter.onSelectLanguageClick()
        }

        // Posted to the view's queue so the presenter decides about the back button only after
        // this binding, including the toolbar menu and listeners, has finished.
        view?.post { presenter.updateBackButton() }
    }

    fun showToast(text: String) {
        Notifier.notify(root, text, Notifier.Length.LONG)
    }

    /**
     * Null arguments clear the corresponding text, and the row is made visible either way.
     */
    fun showRegistrationButton(name: String?, description: String?) {
        registration.findViewById<TextView>(R_2.id.title).text = name
        registration.findViewById<TextView>(R_2.id.description).text = description
        registration.visible()
    }

    fun hideRegistrationButton() {
        registration.gone()
    }

    fun showBackButton() {
        toolbar.navigationIcon = ContextCompat.getDrawable(context, R_2.drawable.ic_arrow_back)
        // Besides the navigation icon, a tap anywhere on the toolbar also goes back;
        // hideBackButton removes both the icon and this listener.
        toolbar.setOnClickListener { presenter.back() }
    }

    /**
     * Clearing both the icon and the click listener undoes everything showBackButton set.
     */
    fun hideBackButton() {
        toolbar.navigationIcon = null
        toolbar.setOnClickListener(null)
    }

    /**
     * Open so subclasses can adjust the items; the base version hands the list straight to the
     * adapter.
     */
    open fun setData(data: List<ComponentData>) {
        adapter.setItems(data)
    }

    fun showConnectionError() {
        Notifier.notify(
            root,
            R_2.string.common_internet_connect_error_alert_text,
            Notifier.Length.LONG
        )
    }

    /**
     * Message-only alert; the OK button has no listener, so tapping it only closes the dialog.
     */
    fun showSettingsError() {
        MaterialAlertDialogBuilder(context).apply {
            setMessage(R_2.string.auth_alert_msg_if_old_backend)
            setPositiveButton(android.R.string.ok, null)

            show()
        }
    }

    /**
     * command runs only on the positive button. The negative button's empty handler just lets the
     * dialog close. currentDomain and oldDomain fill the message's format arguments in that order.
     */
    fun showWarningDeletingStatistics(
        currentDomain: String,
        oldDomain: String,
        command: () -> Unit
    ) {
        MaterialAlertDialogBuilder(activity)
            .setMessage(
                context.string(
                    R_2.string.auth_signing_in_new_portal_will_delete_current_data_hint,
                    currentDomain, oldDomain
                )
            )
            .setPositiveButton(R_2.string.common_delete_content_yes_alert_button) { _, _ ->
                command.invoke()
            }
            .setNegativeButton(R_2.string.common_cancel_button) { _, _ -> }
            .showWithCustomizeButtons(R_2.color.wrong)
            .show()
    }

    /**
     * Hiding the screen also hides the soft keyboard.
     */
    override fun hided() {
        super.hided()
        hideKeyboard()
    }

    /**
     * The prompt is requested only while the screen state is STATE_SHOWED. In any other state
     * callback is never invoked, so callers must not wait on it.
     */
    fun showBiometricAuth(callback: (Boolean) -> Unit) {
        if (screen.state === Screen.ScreenState.STATE_SHOWED) {
            requestBiometric(activity) { callback.invoke(it) }
        }
    }

    fun showSelectInterfaceLangDialog(locales: List<LocaleModel>, callback: (LocaleModel) -> Unit) {
        SelectInterfaceLocaleDialog(context, locales, callback).show()
    }

    /**
     * Shows the flag derived from the locale in the language action view; nothing happens if the
     * action view or its text view is missing.
     */
    fun setInterfaceLanguage(locale: LocaleModel) {
        languageMenuItem.actionView?.findViewById<TextView>(R_2.id.language_text)?.text =
            getFlag(locale.locale)
    }

    /**
     * Removes only session cookies (the null argument means no completion callback) and then
     * flushes the cookie store to persistent storage; persistent cookies are kept.
     */
    @Suppress("DEPRECATION")
    fun clearCache() {
        CookieManager.getInstance().removeSessionCookies(null)
        CookieManager.getInstance().flush()
    }

    /**
     * The Dialog description builds the platform dialog from this screen's context, and it is
     * shown at once.
     */
    fun showDialog(dialog: Dialog) {
        dialog.create(context).show()
    }
}
