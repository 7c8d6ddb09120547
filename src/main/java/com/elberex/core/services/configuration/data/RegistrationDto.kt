package com.elberex.core.services.configuration.data

import java.io.Serializable

/**
 * Self-registration settings of the company: whether it is open ("true"/"false"), and the button
 * title and description, and the page to register on where registration is not in the app.
 */
class RegistrationDto(
    val isRegistrationAvailable: String?,
    val name: String?,
    val description: String?,
    val link: String?
) : Serializable
