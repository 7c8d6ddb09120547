package com.elberex.authorization.data.requests

import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.data.api.LoginBean

/**
 * The answer to a sign-in (password, SMS code, OAuth, registration): the login or an error whose
 * log may be a [LoginError].
 */
class LoginRequestBean : BaseElberexBean<LoginBean, Any>()
