/*
 * Backs the profile settings screen: it reads the stored user, fetches the profile from the
 * server, totals the size of downloaded learning content, uploads a new avatar and reads or writes
 * settings such as biometrics and haptics. Most dependencies come through the constructor, but the
 * learning programs provider, configuration manager and notification permission provider are taken
 * from the application assembly, the last two only on first use. Network and disk work is returned
 * as Single or Observable for the caller to subscribe to, while the avatar and biometric setters
 * are suspend functions.
 */
package com.elberex.profile.screens.profile_settings

import com.elberex.common_api.data.model.FileModel
import com.elberex.common_api.data.model.ImageModel
import com.elberex.core.app.BaseApp
import com.elberex.core.data.user.UserStorage
import com.elberex.core.online
import com.elberex.core.providers.NotificationPermissionProvider
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.downloadable.Downloadable
import com.elberex.downloadable.download.DownloadableUtils
import com.elberex.keyvaluestore.KeyValueStore
import com.elberex.learningprograms.data.db.providers.LearningProgramsProvider
import com.elberex.learningprograms.data.db.tables.LearningProgram
import com.elberex.profile.data.requests.ChangeProfileResponse
import com.elberex.profile.services.ProfileApiService
import com.elberex.profile.utils.IProfileInteractorContextService
import com.elberex.screens.types.base.interactor.Interactor
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class ProfileSettingsInteractor @Inject constructor(
    private val storage: UserStorage,
    private val contextService: IProfileInteractorContextService,
    private val profileApi: ProfileApiService,
    private val userStorage: UserStorage,
    private val keyValueStore: KeyValueStore
) : Interactor() {

    /**
     * Looked up as soon as the interactor is built, unlike the two lazy lookups below.
     */
    private val learningProgramsProvider =
        BaseApp.application.assembly.getInstance(LearningProgramsProvider::class.java)
    private val configurationManager by lazy {
        BaseApp.application.assembly.getInstance(ConfigurationManager::class.java)
    }

    private val notificationPermissionProvider by lazy {
        BaseApp.application.assembly.getInstance(NotificationPermissionProvider::class.java)
    }

    fun isOnline() = contextService.isOnline()

    fun getUserAvatar(): String? = storage.user.avatar?.url

    fun getAvatar(url: String?): Single<String> {
        return contextService.loadFile(url).online()
    }

    /**
     * Emits up to two values: the cached user at once, then the server profile when the request
     * returns. Both build the name as last name, a space, then first name.
     */
    fun getUserInfo(): Observable<UserInfo> = Observable.create { emitter ->
        val user = storage.user

        // Emit the cached user first, then the fresh profile from the server
        emitter.onNext(
            UserInfo(
                user.avatar?.let { ImageModel(it) },
                "${user.lastName} ${user.firstName}",
                user.login
            )
        )
        profileApi.getUserInfo().map {
            it.success!!.let { profile ->
                UserInfo(avatar = profile.avatar?.let { avatar -> ImageModel(FileModel(avatar)) }, name = "${profile.lastName} ${profile.firstName}", email = profile.login ?: "")
            }
        }.observeOn(Schedulers.io())
            .subscribe { profileBean, _ ->
                if (profileBean != null) {
                    emitter.onNext(profileBean)
                }
                // Reached on both success and error, so a failed request ends the stream after
                // only the cached value.
                emitter.onComplete()
            }
    }

    /**
     * Totals the bytes of downloaded files across the programs in the download list. For example,
     * two programs that share a 10-byte file, each also holding its own 5-byte file, give 10 + 5 +
     * 5 = 20, not 30.
     */
    fun getDownloadSize(): Single<Long> {
        return Single.create { emitter ->
            // Keyed by url so files shared between programs are counted once
            val downloadables = mutableMapOf<String, Downloadable>()
            val lps = learningProgramsProvider.downloadList
            lps.mapNotNull { program: LearningProgram ->
                program.recalculateDownloadable()
                program.downloadable
            }
                .forEach { downloadable ->
                    for (q in downloadable.qualities) {
                        val fileDownloadable = downloadable.getForQuality(q)
                        // Only the first quality found downloaded is counted for each program,
                        // since the loop breaks after it.
                        if (contextService.isDownloaded(fileDownloadable)) {
                            // Files with no url are dropped here, so their size is never counted.
                            downloadables.putAll(
                                DownloadableUtils.collectDownloadables(fileDownloadable)
                                    .mapNotNull { d -> d.url?.let { url -> url to d } }
                            )
                            break
                        }
                    }
                }
            val downloadSize = downloadables.map { a -> a.value.size }.sum()

            emitter.onSuccess(downloadSize)
        }
    }

    /**
     * Sends only the image, read from path and converted to Base64, with null as the first
     * argument, and subscribes on the io scheduler.
     */
    fun updateAvatar(path: String): Single<ChangeProfileResponse> =
        profileApi.changeProfile(
            null,
            contextService.convertImageToBase64(path)
        )
            .subscribeOn(Schedulers.io())


    fun updateDrawer() {
        contextService.updateNavigationDrawer()
    }

    suspend fun saveNewUserAvatar(avatar: FileModel?) {
        userStorage.avatar = avatar
    }

    fun getLastAccount() = userStorage.userAccount

    suspend fun setUserAccountBiometricUsage(value: Boolean?) {
        userStorage.setUseBiometric(value)
    }

    /**
     * True only when the permission is granted and notifications are also enabled.
     */
    fun getSystemNotificationPermissionValue(): Boolean =
        notificationPermissionProvider.isNotificationPermissionGranted() && notificationPermissionProvider.areNotificationEnabled()

    /**
     * Login and password sign-in counts as available when the configuration has an auth entry of
     * type "login".
     */
    fun isLoginPassEnabled() =
        configurationManager.configuration.getAuthByType("login") != null

    fun setHapticsEnabled(selected: Boolean) {
        // Stored under the "haptics" key, which isHapticsEnabled reads back.
        keyValueStore.setBoolean("haptics", selected)
    }

    fun isHapticsEnabled(): Boolean {
        return keyValueStore.getBoolean("haptics")
    }
}
