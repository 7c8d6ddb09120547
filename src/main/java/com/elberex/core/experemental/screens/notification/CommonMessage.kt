/*
 * Turns a Throwable into a Message for display. A CodeException is looked up by its numeric code
 * in a fixed table of string resources, and a code not in the table falls back to the exception's
 * own text. An HttpException always gives the same internal-server-error resource whatever its
 * status. Any other throwable goes to the caller's default function, which unless replaced yields
 * a NoNetworkError.
 */
package com.elberex.core.experemental.screens.notification

import com.elberex.common_utils.notification.Message
import com.elberex.core.R_2
import com.elberex.core.services.CodeException
import retrofit2.HttpException

class CommonMessage {

    companion object {

        /**
         * Ignores the throwable it gets and builds a new NoNetworkError on each call.
         */
        private val defaultErrorMessage: (Throwable) -> Message = { NoNetworkError() }

        /**
         * Worked cases: a CodeException with code 3004 gives the auth_invalid_login_or_pwd_error
         * resource. A CodeException with code 9999 and message "x" gives Message.Text("x"), and
         * with a null message gives Message.Text(""). An HttpException with status 404 gives the
         * internal-server-error resource. An IOException gives default(t).
         */
        fun error(t: Throwable, default: (Throwable) -> Message = defaultErrorMessage): Message {
            val message = when (t) {
                is CodeException -> getErrorByCode(t.code, t.message ?: "")
                is HttpException -> getErrorByHttpCode(t.code())
                else -> null
            }
            // Both helpers return a non-null Message, so message is null only in the else branch.
            // default is therefore called only for throwables that are neither CodeException nor
            // HttpException.
            return message ?: default(t)
        }

        private fun getErrorByHttpCode(code: Int): Message {
            // The when has only an else branch, so 400, 404 and 503 all give the same resource
            // text.
            return when (code) {
                else -> Message.Resource(R_2.string.common_internal_server_error_alert_text)
            }
        }

        private fun getErrorByCode(code: Int, message: String): Message {
            // Every listed code is a distinct constant, so branch order does not affect the
            // result. A code missing from the table does not fall to the default function; it
            // returns the server message as plain text.
            return when (code) {
                1006 -> Message.Resource(R_2.string.common_module_unavailable_1006_error)
                1007 -> Message.Resource(R_2.string.common_input_data_validation_1007_error)
                3004 -> Message.Resource(R_2.string.auth_invalid_login_or_pwd_error)
                3005 -> Message.Resource(R_2.string.auth_wrong_logopass_error_alert_text)
                19001 -> Message.Resource(R_2.string.tasks_task_unavailable_refresh_page_19001_error)
                19002 -> Message.Resource(R_2.string.tasks_field_unavailable_refresh_page_19002_error)
                // 19019 reuses the same resource as 19001, so both codes show identical text.
                19019 -> Message.Resource(R_2.string.tasks_task_unavailable_refresh_page_19001_error)
                19020 -> Message.Resource(R_2.string.tasks_error_status_changed_text)
                1000 -> Message.Resource(R_2.string.common_maintenance_1000_error)
                2002 -> Message.Resource(R_2.string.common_company_unavailable_2002_error)
                2013 -> Message.Resource(R_2.string.common_upload_file_not_found_2013_error)
                3002 -> Message.Resource(R_2.string.common_user_not_found_3002_error)
                // 3010 shares its resource with 1007.
                3010 -> Message.Resource(R_2.string.common_input_data_validation_1007_error)
                4012 -> Message.Resource(R_2.string.auth_verification_code_incorrect_4012_error)
                4015 -> Message.Resource(R_2.string.auth_incorrect_data)
                5001 -> Message.Resource(R_2.string.auth_phone_incorrect_5001_error)
                5002 -> Message.Resource(R_2.string.auth_email_incorrect_5002_error)
                5003 -> Message.Resource(R_2.string.auth_verification_phone_not_found_5003_error)
                5004 -> Message.Resource(R_2.string.auth_verification_email_not_found_5004_error)
                5005 -> Message.Resource(R_2.string.auth_recover_code_incorrect_5005_error)
                5006 -> Message.Resource(R_2.string.auth_recover_passwords_no_match_5006_error)
                5007 -> Message.Resource(R_2.string.auth_recover_code_incorrect_5007_error)
                5008 -> Message.Resource(R_2.string.auth_recover_code_limit_5008_error)
                13009 -> Message.Resource(R_2.string.common_team_error_no_access_text)
                14001 -> Message.Resource(R_2.string.common_material_unavailable_error_text)
                19009 -> Message.Resource(R_2.string.tasks_answers_limit_reached_refresh_page_19009_error)
                40025 -> Message.Resource(R_2.string.auth_license_load_error_text)
                50010 -> Message.Resource(R_2.string.auth_region_city_shldnot_empty_hint_text)
                50011 -> Message.Resource(R_2.string.auth_region_incorrect_field_hint_text)
                50012 -> Message.Resource(R_2.string.auth_city_incorrect_field_hint_text)
                50013 -> Message.Resource(R_2.string.auth_error_load_regions)
                50014 -> Message.Resource(R_2.string.auth_login_shldnot_empty_hint_text)
                50015 -> Message.Resource(R_2.string.auth_pass_shldnot_empty_hint_text)
                50016 -> Message.Resource(R_2.string.auth_instructs_send_email_alert_text)
                50017 -> Message.Resource(R_2.string.auth_instructs_send_phone_alert_text)
                2004 -> Message.Resource(R_2.string.auth_not_all_password_conditions_are_met_text)
                2005 -> Message.Resource(R_2.string.common_pass_same_previous_2005_error)
                2006 -> Message.Resource(R_2.string.common_pass_as_login_2006_error)
                2007 -> Message.Resource(R_2.string.auth_login_in_use_error)
                3012 -> Message.Resource(R_2.string.auth_company_id_incorrect_3012_error)
                3013 -> Message.Resource(R_2.string.common_your_account_is_blocked_error_text)
                3014 -> Message.Resource(R_2.string.auth_incorrect_auth_type_error)
                3025 -> Message.Resource(R_2.string.common_requests_exceeded_from_ip_error)
                // 3026 reuses the resource named for 4004, and 3028 below reuses the one named for
                // 4005, so each pair shows the same text.
                3026 -> Message.Resource(R_2.string.auth_verification_code_expired_4004_error)
                3027 -> Message.Resource(R_2.string.auth_recover_code_limit_error_text)
                3028 -> Message.Resource(R_2.string.auth_verification_code_incorrect_4005_error)
                4004 -> Message.Resource(R_2.string.auth_verification_code_expired_4004_error)
                4005 -> Message.Resource(R_2.string.auth_verification_code_incorrect_4005_error)
                4006 -> Message.Resource(R_2.string.auth_resend_code_incorrect_4006_error)
                4007 -> Message.Resource(R_2.string.auth_verification_phone_is_exist_4007_error)
                4008 -> Message.Resource(R_2.string.auth_verification_email_is_exist_4008_error)
                50001 -> Message.Resource(R_2.string.common_internet_connect_error_alert_text)
                50002 -> Message.Resource(R_2.string.auth_recover_logopass_error_alert_text)
                50003 -> Message.Resource(R_2.string.auth_phone_shldnot_empty_hint_text)
                50004 -> Message.Resource(R_2.string.auth_email_shldnot_empty_hint_text)
                50005 -> Message.Resource(R_2.string.auth_conf_code_shldnot_empty_hint_text)
                50006 -> Message.Resource(R_2.string.auth_code_send_to_email_hint_text)
                50007 -> Message.Resource(R_2.string.auth_code_send_to_phone_hint_text)
                else -> Message.Text(message)
            }
        }
    }

    /**
     * This is a distinct subclass rather than a bare Message.Resource, so a result can be matched
     * with is NoNetworkError.
     */
    class NoNetworkError : Message.Resource(R_2.string.common_no_network)

}
