package com.elberex.core.services.configuration.data

import com.elberex.core.data.api.BaseElberexBean

/** Answer of a password check: each rule of the policy with its state. */
typealias PasswordValidationResponse = BaseElberexBean<PasswordValidation, Any>
