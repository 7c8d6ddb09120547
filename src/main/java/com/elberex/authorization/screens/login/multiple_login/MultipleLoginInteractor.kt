/*
 * Builds the rows for a login screen offering several sign-in methods. getAuth runs inside the
 * emitter's coroutine helper, puts a title component first, then turns each configured auth type
 * into one row. A row's title and description fall back to provider defaults, chosen by type, when
 * the configured text is empty. getType separately maps a provider name to a protocol key.
 */
package com.elberex.authorization.screens.login.multiple_login

import com.elberex.authorization.AuthStringProivder
import com.elberex.authorization.screens.login.CommonLoginInteractor
import com.elberex.core.app.BaseApp
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IsSelectedComponent
import com.elberex.core.data.ItemComponent
import com.elberex.core.data.TitleComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.services.configuration.data.AuthTypeDto
import com.elberex.core.services.repository.EmitListener
import com.elberex.core.services.repository.runCoroutineWithEmitter
import com.elberex.core.takeNotEmpty

class MultipleLoginInteractor : CommonLoginInteractor() {

    companion object {
        const val MULTIPLE_AUTH = "multiple_auth"
    }

    /**
     * Fetched from the app's assembly on first access, not when the interactor is created.
     */
    private val authStringProvider: AuthStringProivder by lazy {
        BaseApp.getApplication().assembly.getInstance(AuthStringProivder::class.java)
    }

    override fun getAuth(emitter: EmitListener<List<ComponentData>>) {
        emitter.runCoroutineWithEmitter {
            val list = ArrayList<ComponentData>()
            list.add(createTitleComponent())
            // Rows follow the configuration's authTypes order; an empty list yields only the title
            // component.
            configurationManager.configuration.authTypes.forEachIndexed { i, it: AuthTypeDto ->
                list.add(ComponentData {
                   +TypeStringComponent(it.type)
                    // Only the first configured type is marked with IsSelectedComponent.
                    if (i == 0) +IsSelectedComponent
                    // Only login rows carry the last account; any type other than login or sms
                    // takes the OAuth default texts below.
                    if (it.type == "login") {
                        +ItemComponent(getLastAccount())
                    }
                    +TitleComponent(it.name.takeNotEmpty() ?: when (it.type) {
                        "login" -> authStringProvider.getDefaultLoginPassTitle()
                        "sms" -> authStringProvider.getDefaultSmsTitle()
                        else -> authStringProvider.getDefaultOauthTitle()
                    })
                    +DescriptionComponent(it.description.takeNotEmpty() ?: when (it.type) {
                        "login" -> authStringProvider.getDefaultLoginPassDescription()
                        "sms" -> authStringProvider.getDefaultSmsDescription()
                        else -> authStringProvider.getDefaultOauthDescription()
                    })
                })
            }
            // The block's last expression is the list handed to the emitter.
            list
        }
    }

   /**
    * Names not listed, including unknown ones, all map to oauth2; identity_server and
    * blitz_identity both map to open_api.
    */
   fun getType(type: String): String{
           return when(type) {
                "identity_server" -> "open_api"
                "sap_assertion_ticket" -> "sap_assertion_ticket"
                "blitz_identity" -> "open_api"
                else -> "oauth2"
            }
    }
}
