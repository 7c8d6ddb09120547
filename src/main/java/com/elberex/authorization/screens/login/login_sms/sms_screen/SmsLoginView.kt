package com.elberex.authorization.screens.login.login_sms.sms_screen

import com.elberex.authorization.screens.login.CommonLoginView
import com.elberex.core.data.components.OnComponentClickListener

/** The code row (with the resend timer) under the greeting. */
class SmsLoginView : CommonLoginView() {
    override fun createAdapter(): SmsLoginAdapter = SmsLoginAdapter(presenter as OnComponentClickListener)
}
