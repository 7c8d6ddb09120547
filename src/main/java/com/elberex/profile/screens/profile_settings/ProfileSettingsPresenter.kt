/*
 * Drives a profile settings screen: it fills the view with user info and the current toggle
 * states, and turns taps into interactor writes, router navigation and analytics events. Changing
 * the avatar is a chain. onEditClick or onTransfer opens the cropper with this presenter as
 * callback, and onCropped uploads the result. Rx work is tied to the presenter through
 * addDisposable. Fire-and-forget persistence runs in the shared coroutine scope on IO. Biometric
 * state is kept as a nullable flag in which only an explicit false means disabled.
 */
package com.elberex.profile.screens.profile_settings

import com.elberex.common_api.data.model.FileModel
import com.elberex.commonresources.data.api.Image
import com.elberex.core.app.BaseApp
import com.elberex.core.di.annotations.IsTablet
import com.elberex.core.experemental.screens.notification.CommonMessage
import com.elberex.core.screens.cropper_screen.CropperScreenCallback
import com.elberex.core.services.BiometricCheckerService
import com.elberex.core.services.LocaleRepository
import com.elberex.core.showMessage
import com.elberex.profile.ProfileAnalyticService
import com.elberex.profile.ProfileAndroidRouter
import com.elberex.profile.data.requests.ChangeProfileResponse
import com.elberex.profile.utils.OnTransferUri
import com.elberex.screens.ScreenArguments
import com.elberex.screens.types.base.presenter.Presenter
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class ProfileSettingsPresenter @Inject constructor(
    private val mainThread: Scheduler,
    @IsTablet val isTablet: Boolean,
    private val localeRepository: LocaleRepository,
) :
    Presenter<ProfileAndroidRouter, ProfileSettingsView, ProfileSettingsInteractor, ScreenArguments>(),
    OnTransferUri, CropperScreenCallback {

    private val biometricCheckerService =
        BaseApp.getApplication().getAssembly().getInstance(BiometricCheckerService::class.java)

    private val analyticService =
        BaseApp.getApplication().getAssembly().getInstance(ProfileAnalyticService::class.java)

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope for later launches; the
     * scope's main dispatcher is only the base, since every shown launch switches to IO.
     */
    private val scope = CoroutineScope(Dispatchers.Main.immediate + SupervisorJob())

    /**
     * Uploads the cropped file. On error it only shows a message; on success it persists the new
     * avatar, leaves the cropper and shows a toast.
     */
    override fun onCropped(path: String) {
        interactor.updateAvatar(path)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { subscription ->
                addDisposable(subscription)
                view.fadeInProgress()
            }.doFinally {
                view.fadeOutProgress()
            }
            .subscribe { data, error ->
                error?.let {
                    view.showMessage(CommonMessage.error(it))
                } ?: run {
                    // Orientation is unlocked only on phones, matching the isTablet checks
                    // elsewhere.
                    if(!isTablet) {
                        view.unlockOrientation()
                    }
                    // Saving the avatar and refreshing the drawer run on IO without being awaited,
                    // so router.back and the toast below happen immediately. The launch expects
                    // data.success to be a ChangeProfileResponse.Profile.
                    scope.launch(Dispatchers.IO) {
                        val avatar = (data.success as ChangeProfileResponse.Profile).profile.avatar
                        interactor.saveNewUserAvatar(avatar?.let { FileModel(it) })
                        interactor.updateDrawer()
                    }
                    router.back()
                    view.showAvatarWasChangedToast()
                }
            }
            .let(this::addDisposable)
    }

    /**
     * The notification switch is set from the system permission before super.showed, while refresh
     * loads name and avatar asynchronously. Every other control is set synchronously here.
     */
    override fun showed() {
        view.setNotificationBtnState(interactor.getSystemNotificationPermissionValue())
        super.showed()
        refresh()
        val lastAccount = interactor.getLastAccount()
        if(interactor.isLoginPassEnabled()) {
            view.showChangePasswordButton()
        } else {
            view.hideChangePasswordButton()
        }
        if(biometricCheckerService.isBiometricSupported()) {
            view.showBiometricSetting()
            // A null flag shows as enabled, because enabling biometrics stores null rather than
            // true.
            view.setBiometricBtnState(lastAccount.useBiometricAuth ?: true)
        } else {
            view.hideBiometricSetting()
        }
        view.setHapticsBtnState(interactor.isHapticsEnabled())
        view.setInterfaceLanguage(localeRepository.getInterfaceLanguage())
        // With a single content locale there is nothing to pick, so the button is hidden. It is
        // shown only for two or more.
        if (localeRepository.getContentLocales().size > 1) {
            view.showChangeContentLangButton()
            view.setContentLanguage(localeRepository.getContentLanguage())
        } else {
            view.hideChangeContentLangButton()
        }
    }

    private fun refresh() {
        interactor.getUserInfo()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view.setAvatar(Image(it.avatar?.origin?.url ?: ""))
                view.setName(it.name)
                view.setLogin(it.login)
            }, { error ->
                view.showMessage(CommonMessage.error(error))
            }).let(this::addDisposable)
    }

    /**
     * Offline, the network error is shown instead of the avatar alert.
     */
    fun onAvatarClick() {
        if (interactor.isOnline()) {
            view.showChangeAvatarAlert(interactor.getUserAvatar())
        } else {
            view.showNetworkError()
        }
    }

    fun onEditClick() {
        interactor.getAvatar(interactor.getUserAvatar())
            .observeOn(mainThread)
            .doOnSubscribe {
                addDisposable(it)
                view.fadeInProgress()
            }
            .doFinally { view.fadeOutProgress() }
            .subscribe { data, error ->
                error?.let {
                    view.showMessage(CommonMessage.error(it))
                    it.printStackTrace()
                }
                data?.let { path -> router.startCropperScreen("file://$path", this) }
            }
            .let(this::addDisposable)
    }

    fun onEditPasswordClick() {
        if (interactor.isOnline()) {
            router.startEditPasswordScreen()
        } else {
            view.showNetworkError()
        }
    }

    /**
     * Null or empty paths are ignored. Otherwise the path is normalised before opening the
     * cropper.
     */
    override fun onTransfer(path: String?) {
        if (!path.isNullOrEmpty()) {
            router.startCropperScreen(convertPathToContent(path), this)
        }
    }

    /**
     * Does nothing on tablets.
     */
    fun onDownloadsClick() {
        if(!isTablet) {
            router.startDownloadsScreen()
        }
    }

    fun onBiometricSettingClick() {
        // Only an explicit false counts as disabled, so null or true opens the disable dialog.
        // Enabling writes null in the background and updates the switch at once.
        if(interactor.getLastAccount().useBiometricAuth == false) {
            analyticService.sendBiometricEnableEvent()
            scope.launch(Dispatchers.IO) {
                interactor.setUserAccountBiometricUsage(null)
            }
            view.showBiometricEnabledMessage()
            view.setBiometricBtnState(true)
        } else {
            view.showDisableBiometricDialog()
        }
    }

    /**
     * The switch is put back to the opposite of the tapped value, and the system settings dialog
     * decides. For example, tapping to turn off (value false) resets it to true. The real state is
     * read again in showed.
     */
    fun onNotificationSettingClick(value: Boolean) {
        if (!value){
            view.setNotificationBtnState(true)
            view.showDialogToNotificationSettings()
        } else {
            view.setNotificationBtnState(false)
            view.showDialogToNotificationSettings()
        }
    }

    /**
     * Called after the disable dialog is confirmed. It stores an explicit false, which
     * onBiometricSettingClick then treats as disabled.
     */
    fun onDisableBiometricAuth() {
        analyticService.sendBiometricDisableEvent()
        scope.launch(Dispatchers.IO) {
            interactor.setUserAccountBiometricUsage(false)
        }
        view.setBiometricBtnState(false)
    }

    private fun convertPathToContent(path: String): String {
        // Абсолютный путь к файлу превращаем в file:// uri вручную.
        return if (path.startsWith("/")) {
            "file://${path}"
        } else {
            path
        }
    }

    /**
     * Writes the haptics choice directly, with no view update, since the switch already shows it.
     */
    fun onHapticsSettingClick(selected: Boolean) {
        interactor.setHapticsEnabled(selected)
    }

    fun onSelectInterfaceLangClick() {
        router.navigate(ProfileAndroidRouter.toChangeInterfaceLocaleScreen())
    }

    fun onSelectContentLangClick() {
        router.navigate(ProfileAndroidRouter.toChangeContentLocaleScreen())
    }

    fun toNotificationSystemSettings(packageName: String, uid: Int){
        router.toNotificationSystemSettings(packageName, uid)
    }
}
