package com.elberex.core.services.configuration.data

import java.io.Serializable

/**
 * Which contact details the company uses for sign-in and recovery (isUsed 1/0).
 */
class CredentialSettingsDTO(
    val phone: Credential?,
    val email: Credential?
) : Serializable {
    class Credential(val isUsed: Int?) : Serializable
}
