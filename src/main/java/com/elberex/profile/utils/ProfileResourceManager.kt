/*
 * Turns string resources into the texts the profile screens show: fixed labels as properties,
 * messages keyed by the Texts enum, numeric error codes mapped onto those messages, and download
 * status lines with sizes or counts filled into format arguments. Each value is read from the
 * Context every time a property or method is called, so nothing is cached between calls.
 */
package com.elberex.profile.utils

import android.content.Context
import com.elberex.core.string
import com.elberex.core.services.configuration.ConfigurationManager
import com.elberex.profile.R_2
import com.elberex.profile.screens.edit.Texts
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ProfileResourceManager @Inject constructor(
    private val configurationManager: ConfigurationManager,
    private val context: Context
) : IResourceManager {
    override val login: String
        get() = context.string(R_2.string.profile_login)
    override val password: String
        get() = context.string(R_2.string.profile_password_text)
    override val phone: String
        get() = context.string(R_2.string.profile_phone_text)
    override val email: String
        get() = context.string(R_2.string.profile_email_text)
    override val emailHint: String
        get() = context.getString(R_2.string.profile_enter_new_email)
    override val passwordHint: String
        get() = context.string(R_2.string.profile_password_hint)
    override val group: String
        get() = context.string(R_2.string.profile_group_section_name_hint_text)

    /**
     * Inside run the receiver is Resources, so each getString(id) below resolves to
     * Resources.getString(Int) and not to this method, because its argument is an Int rather than
     * a Texts. Any Texts value without its own branch yields an empty string.
     */
    override fun getString(text: Texts): String = context.resources.run {
        when (text) {
            Texts.ERROR_OF_NETWORK -> getString(R_2.string.common_internet_connect_error_alert_text)
            Texts.ERROR_SAVING_PROFILE -> getString(R_2.string.profile_savin_error_hint_text)
            Texts.ERROR_OF_MAINTENANCE -> getString(R_2.string.common_error_maintenance_text)
            Texts.PROFILE_WAS_CHANGED -> getString(R_2.string.profile_success_updated_toast_text)

            Texts.ERROR_INCORRECT_PASSWORD -> getString(R_2.string.auth_not_all_password_conditions_are_met_text)
            Texts.ERROR_PASSWORD_IS_NOT_NEW -> getString(R_2.string.common_pass_same_previous_2005_error)
            Texts.ERROR_PASSWORD_MATCHES_LOGIN_OR_EMAIL -> getString(R_2.string.common_pass_as_login_2006_error)
            Texts.PASSWORD_HINT -> getString(R_2.string.profile_password_hint)

            Texts.USER_WRONG_PASSWORD -> getString(R_2.string.common_incorrect_password_error)

            else -> ""
        }
    }

    /**
     * Maps an error code to a message through getString(Texts). For example, 2005 matches
     * Config.ERROR_PASSWORD_IS_NOT_NEW and returns the password-not-new text, while an unlisted
     * code such as 500 falls to else and returns the generic saving-profile error.
     */
    override fun getStringByErrorCode(code: Int): String =
        when (code) {
            (Config.ERROR_MAINTENANCE) -> getString(Texts.ERROR_OF_MAINTENANCE)
            (Config.USER_WRONG_PASSWORD) -> getString(Texts.USER_WRONG_PASSWORD)
            (Config.ERROR_INCORRECT_PASSWORD) -> getString(Texts.ERROR_INCORRECT_PASSWORD)
            (Config.ERROR_PASSWORD_IS_NOT_NEW) -> getString(Texts.ERROR_PASSWORD_IS_NOT_NEW)
            (Config.ERROR_PASSWORD_MATCHES_LOGIN_OR_EMAIL) -> getString(Texts.ERROR_PASSWORD_MATCHES_LOGIN_OR_EMAIL)
            else -> getString(Texts.ERROR_SAVING_PROFILE)
        }


    /**
     * Codes compared in getStringByErrorCode; the object is private, so callers pass raw ints
     * rather than these names.
     */
    private object Config {
        const val ERROR_MAINTENANCE = 1000
        const val ERROR_INCORRECT_PASSWORD = 2004
        const val ERROR_PASSWORD_IS_NOT_NEW = 2005
        const val ERROR_PASSWORD_MATCHES_LOGIN_OR_EMAIL = 2006
        const val USER_WRONG_PASSWORD = 2015
    }

    /**
     * Sizes arrive already formatted as strings and are substituted into the resource's format
     * arguments in the order given.
     */
    fun getDownloadString(fullSize: String): String = context.string(R_2.string.profile_training_download_text, fullSize)

    /**
     * In the two-argument helpers, downloadedSize always fills the first placeholder and fullSize
     * the second; the HD and SD variants differ only by resource.
     */
    fun getDownloadPausedHdString(downloadedSize: String, fullSize: String): String =
        context.string(R_2.string.profile_download_paused_hd_text, downloadedSize, fullSize)

    fun getDownloadPausedSdString(downloadedSize: String, fullSize: String): String =
        context.string(R_2.string.profile_download_paused_text, downloadedSize, fullSize)

    fun getDownloadInQueueString(fullSize: String): String =
        context.string(R_2.string.profile_download_in_queue_text, fullSize)

    fun getDownloadedString(fullSize: String): String = context.string(R_2.string.profile_downloaded_text, fullSize)

    fun getDownloadedSdString(fullSize: String): String = context.string(R_2.string.profile_downloaded_sd_text, fullSize)

    fun getDownloadedHdString(fullSize: String): String = context.string(R_2.string.profile_downloaded_hd_text, fullSize)

    fun getDownloadingString(downloadedSize: String, fullSize: String): String =
        context.string(R_2.string.profile_downloading_text, downloadedSize, fullSize)

    fun getDownloadingHdString(downloadedSize: String, fullSize: String): String =
        context.string(R_2.string.profile_downloading_hd_text, downloadedSize, fullSize)

    /**
     * count is passed as an Int format argument, so the resource must hold an integer placeholder.
     */
    fun getDownloading(count: Int): String = context.string(R_2.string.common_downloads_downloading_d_text, count)

    fun getDownloaded(): String = context.string(R_2.string.common_downloaded_push_text)

    fun getDeleteAll(): String = context.string(R_2.string.common_delete_all_button)

    fun getCancelAll(): String = context.string(R_2.string.common_cancel_all_button)

    fun getUpdate() = context.string(R_2.string.common_update_button)

    fun getInQueue(): String = context.string(R_2.string.common_download_status_queue)

    fun getOnPause(): String = context.string(R_2.string.common_downloads_on_pause_text)

    fun getProblemWithDownload(): String = context.string(R_2.string.common_downloads_problem_with_download_error)

    fun getProblemNoSpace(): String = context.string(R_2.string.common_downloads_no_free_space_on_device_error)

    fun getUnavailable(): String = context.string(R_2.string.common_unavailable_text)
}
