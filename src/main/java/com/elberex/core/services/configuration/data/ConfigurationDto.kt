/*
 * Holds the configuration response as Gson deserializes it. Two properties are mapped from
 * snake_case JSON names. ConfigurationBean's constructor reads this object and supplies defaults
 * for the fields that arrive as null.
 */
package com.elberex.core.services.configuration.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ConfigurationDto (
        val company: ConfigurationCompanyBean?,
        val groups: ConfigurationGroupsBean?,
        val support: SupportDto?,
        val settings: HashMap<String, String>?,
        val registrationSettings: RegistrationDto?,
        val authTypes: List<AuthTypeDto>,
        val updatedAt: Long?,
        @SerializedName("password_policy_collection")
        val passwordPolicy: ArrayList<PasswordPolicyDTO>?,
        val branding: CompanyBrandingDto?,
        @SerializedName("credentials_settings")
        val credentialsSettings: CredentialSettingsDTO?,
        val languageSettings: LanguageSettingsDto?,
) : Serializable {
}
