package com.elberex.core.data.user

import java.io.Serializable

/**
 * The user's chief, as the profile shows it.
 */
class Chief(
    val name: String?,
    val phone: String,
    val email: String
) : Serializable
