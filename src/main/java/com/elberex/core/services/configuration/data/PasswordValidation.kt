package com.elberex.core.services.configuration.data

import java.io.Serializable

/** The body of a password check's answer: each rule of the policy with its state after the check. */
class PasswordValidation(
    val validationResult: ArrayList<PasswordPolicyDTO>? = null
) : Serializable
