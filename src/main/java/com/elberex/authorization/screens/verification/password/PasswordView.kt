/*
 * Runs the password verification screen, a list screen whose rows come from a VerificationAdapter
 * and whose send button, progress bar and toolbar report back to the presenter. The presenter
 * pushes rows, button state, progress and messages in through the public methods, while toolbar
 * navigation and send taps call back into it. A keyboard listener is registered on the activity in
 * bindView and released in destroy. On tablets that listener hides the send button while the
 * keyboard is open.
 */
package com.elberex.authorization.screens.verification.password

import android.view.View
import androidx.appcompat.widget.Toolbar
import com.elberex.authorization.R_2
import com.elberex.authorization.screens.verification.VerificationAdapter
import com.elberex.core.gone
import com.elberex.core.string
import com.elberex.core.visible
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.components.OnComponentClickListener
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.services.Notifier
import com.elberex.core.view.DrawableProgressView
import com.elberex.core.view.ElberexButtonView
import com.elberex.screens.android.screen.list.AndroidListView
import com.elberex.screens.android.view.ToolbarController
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar
import javax.inject.Inject

class PasswordView @Inject constructor(@IsTablet val isTablet: Boolean) :
    AndroidListView<PasswordPresenter, VerificationAdapter>(), KeyboardVisibilityEventListener {

    /**
     * Portrait is forced only on phones, since the result is just the negation of the tablet flag.
     */
    override fun isForcePortrait() = !isTablet

    /**
     * Handle for the keyboard listener, kept so the registration can be undone before registering
     * again and when the screen is destroyed.
     */
    private var keyboardVisibilityEventListener: Unregistrar? = null

    /**
     * These views are looked up on first use, so they must not be touched before bindView has
     * given the screen its root.
     */
    private val progressBar by lazy { root.findViewById<DrawableProgressView>(R_2.id.progress_bar) }
    private val sendBtn by lazy { root.findViewById<ElberexButtonView>(R_2.id.send_btn) }
    private val toolBar: Toolbar by lazy { root.findViewById<Toolbar>(R_2.id.toolbar) }
    private val version by lazy { root.findViewById<View>(R_2.id.version) }

    private val toolbarController =
        BaseApp.getApplication().assembly.getInstance(ToolbarController::class.java)

    override fun bindView(view: View) {
        super.bindView(view)
        root.isFocusableInTouchMode = true
        toolBar.setNavigationOnClickListener { presenter.back() }
        sendBtn.setOnClickListener { presenter.onSendBtnClick() }
        toolbarController.setBackIconToClose()
        sendBtn.text = context.string(R_2.string.auth_info_user_next_button)
        // Drops any earlier registration first, so repeated bindView calls leave a single listener
        // on the activity instead of stacking them.
        keyboardVisibilityEventListener?.unregister()
        keyboardVisibilityEventListener = KeyboardVisibilityEvent.registerEventListener(activity, this)
    }

    override fun getLayoutId() = R_2.layout.screen_verification

    fun showToast(text: String?) =
        Notifier.notify(root, text, Notifier.Length.LONG)

    /**
     * The presenter must implement OnComponentClickListener; otherwise this cast throws
     * ClassCastException when the adapter is created.
     */
    override fun createAdapter() = VerificationAdapter(presenter as OnComponentClickListener)

    fun setData(data: List<ComponentData>) {
        adapter.setItems(data)
    }

    fun showNetworkError() {
        Notifier.notify(root, R_2.string.common_internet_connect_error_alert_text, Notifier.Length.LONG)
    }

    fun disableSendBtn() {
        sendBtn.isEnabled = false
    }

    fun enableSendBtn() {
        sendBtn.isEnabled = true
    }

    private fun showSendBtn() = sendBtn.visible()

    private fun hideSendBtn() = sendBtn.gone()

    /**
     * Sets the range before the value; for example, (3, 5) shows three of five steps.
     */
    fun setProgress(progress: Int, maxProgress: Int) {
        progressBar.max = maxProgress
        progressBar.progress = progress
    }

    override fun hided() {
        // The keyboard is closed before the base class handles the hide, so it doesn't stay open
        // over the next screen.
        hideKeyboard()
        super.hided()
    }

    override fun destroy() {
        // Nulling the handle after unregistering means a later bindView won't unregister it a
        // second time.
        keyboardVisibilityEventListener?.unregister()
        keyboardVisibilityEventListener = null
        super.destroy()
    }

    fun refreshItem(position: Int) {
        adapter.notifyItemChanged(position)
    }

    fun refreshComponent(item: ComponentData) {
        adapter.notifyItemChanged(item)
    }

    // On tablets the send button is hidden while the keyboard is open
    override fun onVisibilityChanged(isOpen: Boolean) {
        // On phones keyboard changes are ignored and the button keeps its laid-out visibility.
        if (isTablet) {
            if (isOpen)
                hideSendBtn()
            else
                showSendBtn()
        }
    }
}
