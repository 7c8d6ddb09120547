package com.elberex.core.services.configuration.data

import java.io.Serializable

/**
 * A way to sign in the company allows: `login`, `sms` or `integration` (the latter with its
 * external services), with the button text and description the company set.
 */
class AuthTypeDto(
    val type: String,
    val name: String? = null,
    val description: String? = null,
    val services: List<OAuthServiceTypeDto>? = null,
    val buttonLabel: String? = null,
    val placeholder: String? = null
) : Serializable
