/*
 * Renders the profile settings screen and forwards taps to ProfileSettingsPresenter, which pushes
 * state back through the public setters, show/hide methods and dialogs. bindView wires the click
 * listeners once the layout exists. The haptics row appears only when system haptic feedback is
 * on. The avatar dialog starts camera capture or gallery picking and passes the first returned URI
 * string to the presenter. The notification dialog's cancel button inverts the notification
 * switch, and toolbar setup is delegated to the injected ToolbarController.
 */
package com.elberex.profile.screens.profile_settings

import android.app.Dialog
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.provider.Settings
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image
import com.elberex.core.R_2 as CommonR
import com.elberex.core.bind
import com.elberex.core.gone
import com.elberex.core.mediapicker.MediaPicker
import com.elberex.core.mediapicker.pickMedia
import com.elberex.core.services.LocaleModel
import com.elberex.core.services.Notifier
import com.elberex.core.setImage
import com.elberex.core.string
import com.elberex.core.toBoolean
import com.elberex.core.toModel
import com.elberex.core.visible
import com.elberex.core.view.image.ElberexImageView
import com.elberex.profile.R_2
import com.elberex.screens.android.screen.base.AndroidView
import com.elberex.screens.android.view.ToolbarController
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import javax.inject.Inject

/**
 * The presenter type is fixed by the AndroidView generic parameter, and the ToolbarController
 * comes from injection.
 */
class ProfileSettingsView @Inject constructor(
        private val toolbarController: ToolbarController
) : AndroidView<ProfileSettingsPresenter>() {

    private val biometricSetting: LinearLayout by bind(R_2.id.biometric_setting)
    /**
     * The three switches are looked up lazily from root on first access, so they must not be read
     * or set before the layout has been inflated.
     */
    private val biometricSwitchBtn: SwitchCompat by lazy {
        root.findViewById(R_2.id.use_biometric_btn)
    }
    private val hapticsSwitchBtn: SwitchCompat by lazy {
        root.findViewById(R_2.id.use_haptics_btn)
    }
    private val avatarView: ImageView by bind(R_2.id.avatar)
    private val password: LinearLayout by bind(R_2.id.password)
    private val passwordDivider: View by bind(R_2.id.password_divider)
    private val hapticsSetting: LinearLayout by bind(R_2.id.haptics_setting)
    private val interfaceLanguageSetting: View by bind(R_2.id.interface_language_button)
    private val interfaceLanguageTextView: TextView by bind(R_2.id.interface_language_value)
    private val contentLanguageSetting: View by bind(R_2.id.content_language_button)
    private val contentLanguageTextView: TextView by bind(R_2.id.content_language_value)
    private val contentLanguageDivider: View by bind(R_2.id.content_language_divider)
    private val nameView: TextView by bind(R_2.id.name)
    private val loginView: TextView by bind(R_2.id.login)
    private val notificationSetting: LinearLayout by bind(R_2.id.notification_setting)
    private val notificationSwitchBtn: SwitchCompat by lazy {
        root.findViewById(R_2.id.use_notification_btn)
    }

    /**
     * Runs with the inflated screen view; every listener calls into presenter, so the presenter
     * must already be attached when rows are tapped.
     */
    override fun bindView(view: View) {

        avatarView.setOnClickListener {
            presenter.onAvatarClick()
        }
        password.setOnClickListener {
            presenter.onEditPasswordClick()
        }

        // The biometric row does not toggle its switch; the switch changes only when the presenter
        // calls setBiometricBtnState or acts through showDisableBiometricDialog.
        biometricSetting.setOnClickListener {
            presenter.onBiometricSettingClick()
        }

        // Sends the switch's current checked state without toggling it first, so the presenter
        // receives the value from before this tap.
        notificationSetting.setOnClickListener {
            presenter.onNotificationSettingClick(
                    value = notificationSwitchBtn.isChecked
            )
        }

        // The haptics option is offered only when haptic feedback is enabled in the system settings
        if (Settings.System.getInt(context.contentResolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, 0)
                        .toBoolean()) {
            // Settings.System.getInt falls back to 0 when the setting is absent, and that value
            // hides the row in the else branch.
            hapticsSetting.visible()

            hapticsSetting.setOnClickListener {
                // Toggles before reporting, so the presenter gets the new state: an unchecked
                // switch becomes checked and true is sent.
                hapticsSwitchBtn.toggle()
                presenter.onHapticsSettingClick(
                        selected = hapticsSwitchBtn.isChecked
                )
            }
        } else {
            hapticsSetting.gone()
        }

        interfaceLanguageSetting.setOnClickListener {
            presenter.onSelectInterfaceLangClick()
        }

        contentLanguageSetting.setOnClickListener {
            presenter.onSelectContentLangClick()
        }
    }

    fun setInterfaceLanguage(locale: LocaleModel) {
        interfaceLanguageTextView.text = locale.name
    }

    fun setContentLanguage(locale: LocaleModel) {
        contentLanguageTextView.text = locale.name
    }

    /**
     * The base class handles the action bar first, then the toolbar controller gets the same
     * instance, which may be null.
     */
    override fun setActionBar(actionBar: ActionBar?) {
        super.setActionBar(actionBar)
        toolbarController.setActionBar(actionBar)
    }

    override fun showed() {
        super.showed()
        // Each time the screen is shown, the back icon is set again as a close icon, after the
        // base class has run its own showed logic.
        toolbarController.setBackIconToClose()
    }

    override fun getLayoutId(): Int = R_2.layout.screen_profile_settings

    /**
     * The title is resolved from resources on each call, so it follows the current locale.
     */
    override fun getTitle(): String = context.resources.getString(R_2.string.profile_profile_settings_text)

    /**
     * Builds a new untitled dialog with a transparent window background on every call. Each picker
     * option dismisses the dialog right after starting the picker, and the picked image arrives
     * later through the result listener.
     */
    fun showChangeAvatarAlert(avatarUrl: String?) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R_2.layout.dialog_avatar_edit)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val makePhotoTextView: TextView = dialog.findViewById(R_2.id.make_photo)
        makePhotoTextView.setOnClickListener {
            pickMedia(
                    activity = activity,
                    type = MediaPicker.Type.CaptureImage(),
                    resultListener = { uris ->
                        uris.firstOrNull()?.let {
                            presenter.onTransfer(it.uri.toString())
                        }
                    }
            )
            dialog.dismiss()
        }
        makePhotoTextView.setText(R_2.string.profile_menu_avatar_edit_items_take)
        val takeFromGalleryTextView: TextView =
                dialog.findViewById(R_2.id.take_from_gallery)
        takeFromGalleryTextView.setOnClickListener {
            pickMedia(
                    activity = activity,
                    type = MediaPicker.Type.Gallery(multiple = false),
                    resultListener = { uris ->
                        uris.firstOrNull()?.let {
                            presenter.onTransfer(it.uri.toString())
                        }
                    }
            )
            dialog.dismiss()
        }
        takeFromGalleryTextView.setText(R_2.string.profile_menu_avatar_edit_items_choose)
        val editCurrentAvatarTextView: TextView =
                dialog.findViewById(R_2.id.edit_current_avatar)
        editCurrentAvatarTextView.setOnClickListener {
            // Dismisses only after notifying the presenter, so the dialog closes whatever the
            // presenter does next.
            presenter.onEditClick()
            dialog.dismiss()
        }
        editCurrentAvatarTextView.setText(R_2.string.profile_menu_avatar_edit_items_edit)

        val imageView = dialog.findViewById<ElberexImageView>(R_2.id.dialog_avatar)
        val view = dialog.findViewById<View>(R_2.id.edit_current_avatar_divider)

        // A null or empty URL shows the stub drawable and hides both the edit option and its
        // divider, so there is no way to edit a missing avatar.
        if (avatarUrl.isNullOrEmpty()) {
            imageView.setImageResource(R_2.drawable.ic_avatar_stub)
            view.visibility = View.GONE
            editCurrentAvatarTextView.visibility = View.GONE
        } else {
            imageView.setImage(
                    Image().apply {
                        // The URL is wrapped as the image's small file so setImage can load it
                        // like an avatar coming from the API.
                        small = ApiFile(avatarUrl, -1L)
                    }
            )
            editCurrentAvatarTextView.visibility = View.VISIBLE
            view.visibility = View.VISIBLE
        }

        TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                8f,
                context.resources.displayMetrics
        )

        // The cancel view only dismisses the dialog and notifies nothing.
        dialog.findViewById<View>(R_2.id.tv_cancel).apply {
            setOnClickListener { dialog.dismiss() }
        }
        dialog.show()
    }

    fun setName(name: String) {
        nameView.text = name
    }

    fun setLogin(login: String) {
        loginView.text = login
    }

    fun setAvatar(avatar: Image) {
        // The stub drawable is passed as the fallback image for the converted avatar model.
        avatarView.setImage(avatar.toModel(), R_2.drawable.ic_avatar_stub)
    }

    /**
     * Only the positive button reaches the presenter. Cancel has a null listener, so the dialog
     * just closes and the biometric switch keeps its state.
     */
    fun showDisableBiometricDialog() {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(context.getString(R_2.string.profile_disable_biometrics_text))
        builder.setNegativeButton(android.R.string.cancel, null)
        builder.setPositiveButton(
                context.getString(R_2.string.common_disable_button)
        ) { _, _ ->
            presenter.onDisableBiometricAuth()
        }
        builder.show()
    }

    fun unlockOrientation() {
        // Unspecified orientation lets the system choose the screen orientation again.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    fun showConnectionError() {
        // The message text is resolved here from the common resources before it is passed to
        // Notifier.
        Notifier.notify(
                root = root,
                text = context.getString(CommonR.string.common_internet_connect_error_alert_text),
                length = Notifier.Length.LONG
        )
    }

    fun showAvatarWasChangedToast() {
        Notifier.notify(
                root = root,
                text = context.getString(R_2.string.profile_your_avatar_is_changed),
                length = Notifier.Length.LONG
        )
    }

    fun showNetworkError() {
        // Passes a resource id from the profile module and leaves it to Notifier to resolve.
        Notifier.notify(
                root = root,
                stringRes = R_2.string.common_internet_connect_error_alert_text,
                length = Notifier.Length.LONG
        )
    }

    fun hideBiometricSetting() {
        biometricSetting.visibility = View.GONE
    }

    fun showBiometricSetting() {
        biometricSetting.visibility = View.VISIBLE
    }

    fun setBiometricBtnState(state: Boolean) {
        biometricSwitchBtn.isChecked = state
    }

    fun setNotificationBtnState(state: Boolean) {
        notificationSwitchBtn.isChecked = state
    }

    fun showChangePasswordButton() {
        password.visible()
        // The divider copies the row's visibility after the change, so both are shown or hidden
        // together.
        passwordDivider.visibility = password.visibility
    }

    fun hideChangePasswordButton() {
        password.gone()
        passwordDivider.visibility = password.visibility
    }

    fun showBiometricEnabledMessage() {
        Notifier.notify(
                root = root,
                stringRes = R_2.string.profile_sign_in_with_biometry_alert,
                length = Notifier.Length.LONG
        )
    }

    fun setHapticsBtnState(state: Boolean) {
        hapticsSwitchBtn.isChecked = state
    }

    fun showChangeContentLangButton() {
        // The content language row and its divider are always changed together, here and in
        // hideChangeContentLangButton.
        contentLanguageSetting.visibility = View.VISIBLE
        contentLanguageDivider.visibility = View.VISIBLE
    }

    fun hideChangeContentLangButton() {
        contentLanguageSetting.visibility = View.GONE
        contentLanguageDivider.visibility = View.GONE
    }

    fun showDialogToNotificationSettings() {

        val builder = MaterialAlertDialogBuilder(context).apply {
            setMessage(context.string(R_2.string.profile_setting_enable_notifications_description_text))
            // The app's package name and uid are read from context and passed to the presenter,
            // which opens the system notification settings.
            setPositiveButton(CommonR.string.common_go_to_link_button){ _, _ ->
                val packageName = context.packageName
                val uid = context.applicationInfo.uid
                presenter.toNotificationSystemSettings(
                        packageName = packageName,
                        uid = uid
                )
            }

            // Inverts the switch's current checked state, so a checked switch becomes unchecked,
            // then cancels the dialog.
            setNegativeButton(CommonR.string.common_cancel_btn) { dialogInterface, _ ->
                notificationSwitchBtn.isChecked = !notificationSwitchBtn.isChecked
                dialogInterface.cancel()
            }
        }

        builder.show()
    }
}
