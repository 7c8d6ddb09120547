package com.elberex.authorization.screens.login.login_sms.sms_screen

import com.elberex.screens.ScreenArguments

/** The phone the code went to, and the seconds until another code may be asked for. */
class SmsLoginArguments(val phone: String, val resendTime: Int) : ScreenArguments
