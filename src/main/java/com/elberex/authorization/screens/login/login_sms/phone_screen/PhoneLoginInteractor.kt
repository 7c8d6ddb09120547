/*
 * Builds the components for the SMS login screen and requests login codes from the API. getAuth
 * reads the "sms" auth configuration and uses AuthStringProivder defaults wherever a value is
 * empty or missing. It then produces a title component and one input component. requestCode sends
 * the input together with currentCompanyId and either returns the success bean or throws
 * CodeException.
 */
package com.elberex.authorization.screens.login.login_sms.phone_screen

import com.elberex.authorization.AuthStringProivder
import com.elberex.authorization.data.VerifyCodeBean
import com.elberex.authorization.screens.login.CommonLoginInteractor
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ButtonComponent
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IsHelpComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.providers.SupportProvider
import com.elberex.core.services.CodeException
import com.elberex.core.services.repository.EmitListener
import com.elberex.core.services.repository.runCoroutineWithEmitter
import com.elberex.core.takeNotEmpty

class PhoneLoginInteractor : CommonLoginInteractor()
{
    /**
     * Both providers are looked up in the application assembly on first use.
     */
    private val authStringProvider : AuthStringProivder by lazy {  BaseApp.getApplication().assembly.getInstance(
        AuthStringProivder::class.java)}
    private val supportProvider : SupportProvider by lazy {  BaseApp.getApplication().assembly.getInstance(
        SupportProvider::class.java)}



    override fun getAuth(emitter: EmitListener<List<ComponentData>>) {
        emitter.runCoroutineWithEmitter {
            val components = mutableListOf<ComponentData>()
            // Null when no "sms" auth is configured, in which case every field below falls back to
            // its default string.
            val ac = configurationManager.configuration.getAuthByType("sms")
            components += createTitleComponent(
              ac?.description.takeNotEmpty() ?: authStringProvider.defaultSmsDescription
            )
            components += ComponentData {
                +TypeStringComponent("sms")
                +ButtonComponent(
                    ac?.buttonLabel?.takeNotEmpty() ?: authStringProvider.defaultSmsButton
                )
                +DescriptionComponent(
                    ac?.placeholder?.takeNotEmpty() ?: authStringProvider.defaultSmsPlaceholder
                )
                // The help marker is added only when some support channel exists.
                if (supportProvider.hasAnySupport())
                    +IsHelpComponent
            }
            // The list is the last expression, so it is the result of the coroutine block.
            components
        }
    }

    suspend fun requestCode(input: String): VerifyCodeBean {
        val res = api.requestLoginSmsCode(input, currentCompanyId)
        // Example: a response with no success bean becomes a CodeException carrying
        // res.error.code.
        return res.success ?: throw CodeException(res.error.code)
    }
}
