package com.elberex.core.data.api

import com.elberex.core.services.configuration.data.PasswordPolicyDTO
import com.google.gson.annotations.SerializedName

/**
 * The log of a rejected password: how the password did against each rule of the policy.
 */
class PasswordRequestError(
    @SerializedName("password_validation_result")
    val passwordValidationResult: ArrayList<PasswordPolicyDTO>? = null
)
