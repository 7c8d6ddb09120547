package com.elberex.authorization.screens.login.login_oauth

import com.elberex.authorization.screens.login.CommonLoginView
import com.elberex.core.data.components.OnComponentClickListener

/** One button per corporate sign-in service, and the help row. */
internal class LoginOAuthView : CommonLoginView() {
    override fun createAdapter(): LoginOAuthAdapter = LoginOAuthAdapter(presenter as OnComponentClickListener)
}
