/*
 * Gives the phone step its own list adapter, wired to the presenter for taps.
 */
package com.elberex.authorization.screens.login.login_sms.phone_screen

import com.elberex.authorization.screens.login.CommonLoginView
import com.elberex.core.data.components.OnComponentClickListener

/** The phone number row under the greeting. */
class PhoneLoginView : CommonLoginView() {
    /**
     * The presenter is cast, so it must implement OnComponentClickListener.
     */
    override fun createAdapter(): PhoneLoginAdapter = PhoneLoginAdapter(presenter as OnComponentClickListener)
}
