/*
 * Supplies data and network calls for the SMS code screen. getAuth emits one list: a title item
 * and an input item built from the "sms" auth configuration, with each text falling back to an
 * authStringProvider default. The input item is stamped with the current resendTime.
 * setStartResendTime sets that value first, and each successful resendLoginSmsCode replaces it, so
 * a later getAuth shows the latest value. Both API calls send currentCompanyId.
 */
package com.elberex.authorization.screens.login.login_sms.sms_screen

import com.elberex.authorization.AuthStringProivder
import com.elberex.authorization.data.VerifyCodeBean
import com.elberex.authorization.data.requests.LoginRequestBean
import com.elberex.authorization.screens.login.CommonLoginInteractor
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ButtonComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IsHelpComponent
import com.elberex.core.data.TimestampComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.providers.SupportProvider
import com.elberex.core.services.CodeException
import com.elberex.core.services.repository.EmitListener
import com.elberex.core.services.repository.runCoroutineWithEmitter
import com.elberex.core.takeNotEmpty

class SmsLoginInteractor : CommonLoginInteractor() {
    /**
     * Resend value placed in TimestampComponent. It stays 0 until it is set.
     */
    private var resendTime: Int = 0
    /**
     * Looked up from the application's assembly on first use, not at construction. The same
     * applies to supportProvider below.
     */
    private val authStringProvider: AuthStringProivder by lazy {
        BaseApp.getApplication().assembly.getInstance(AuthStringProivder::class.java)
    }
    private val supportProvider: SupportProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(SupportProvider::class.java)
    }

    override fun getAuth(emitter: EmitListener<List<ComponentData>>) {
        runCoroutineWithEmitter(emitter) {
            mutableListOf<ComponentData>().apply {
                val authType = configurationManager.configuration.getAuthByType("sms")
                // The default description is used when the "sms" config is absent or takeNotEmpty
                // yields null for its description.
                add(createTitleComponent(authType?.description?.takeNotEmpty() ?: authStringProvider.defaultSmsDescription))
                add(ComponentData {
                    +TypeStringComponent("sms")
                    +ButtonComponent(authType?.buttonLabel?.takeNotEmpty() ?: authStringProvider.defaultSmsButton)
                    +DescriptionComponent(authType?.placeholder?.takeNotEmpty() ?: authStringProvider.defaultSmsPlaceholder)
                    // IsHelpComponent is added only when hasAnySupport() is true, and it controls
                    // whether a help link is shown.
                    if (supportProvider.hasAnySupport()) +IsHelpComponent
                    +TimestampComponent(resendTime.toLong())
                })
            }
        }
    }

    suspend fun sendLoginSmsCode(phone: String, code: String): LoginRequestBean = api.sendLoginSmsCode(phone, code, currentCompanyId)

    suspend fun resendLoginSmsCode(phone: String): VerifyCodeBean {
        val response = api.requestLoginSmsCode(phone, currentCompanyId)
        // A response without success throws CodeException with the error's code, which leaves
        // resendTime unchanged.
        val success = response.success ?: throw CodeException(response.error.code)
        resendTime = success.resendTime
        return success
    }

    /**
     * Must be called before getAuth for the emitted timestamp to carry this value; otherwise the
     * timestamp is 0.
     */
    fun setStartResendTime(resendTime: Int) {
        this.resendTime = resendTime
    }
}
