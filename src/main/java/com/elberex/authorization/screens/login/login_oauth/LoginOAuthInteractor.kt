/*
 * Builds the component list for the external sign-in screen and runs the network calls behind it.
 * Each call is wrapped by runCoroutineWithEmitter, so results and errors reach the caller's
 * EmitListener. getAuth reads the "integration" auth entry from the configuration and emits a
 * title, then one component per configured service, then an optional help entry, in that order.
 * getOAuthUri fetches a provider's sign-in page address for a profile, and oAuth2Request sends the
 * parameters returned from that page to finish login.
 */
package com.elberex.authorization.screens.login.login_oauth

import com.elberex.authorization.AuthStringProivder
import com.elberex.authorization.data.AuthUriDto
import com.elberex.authorization.data.requests.LoginRequestBean
import com.elberex.authorization.screens.login.CommonLoginInteractor
import com.elberex.core.data.ComponentData
import com.elberex.core.data.DescriptionComponent
import com.elberex.core.data.IdComponent
import com.elberex.core.data.ImageComponent
import com.elberex.core.data.IsHelpComponent
import com.elberex.core.data.TypeStringComponent
import com.elberex.core.data.api.BaseElberexBean
import com.elberex.core.providers.SupportProvider
import com.elberex.core.services.configuration.data.OAuthServiceTypeDto
import com.elberex.core.services.repository.EmitListener
import com.elberex.core.services.repository.runCoroutineWithEmitter
import com.elberex.core.takeNotEmpty
import com.elberex.core.app.BaseApp
import com.elberex.core.services.CodeException

internal class LoginOAuthInteractor : CommonLoginInteractor() {
    private val authStringProvider: AuthStringProivder by lazy {
        BaseApp.getApplication().assembly.getInstance(AuthStringProivder::class.java)
    }

    private val supportProvider: SupportProvider by lazy {
        BaseApp.getApplication().assembly.getInstance(SupportProvider::class.java)
    }

    /**
     * Emits the raw response bean and leaves error handling to the listener; the overload below
     * unwraps it instead.
     */
    fun getOAuthUri(profileId: Int, uri: String, emitListener: EmitListener<BaseElberexBean<AuthUriDto, Any>?>) = runCoroutineWithEmitter(emitListener) {
        api.getOAuthUri(id = profileId, uri = uri)
    }

    fun oAuth2Request(map: Map<String, Any>, emitListener: EmitListener<LoginRequestBean>) = runCoroutineWithEmitter(emitListener) {
        api.oAuth2(map)
    }

    override fun getAuth(emitter: EmitListener<List<ComponentData>>) { runCoroutineWithEmitter(emitter) {
        val results = mutableListOf<ComponentData>()
        val auth = configurationManager.configuration.getAuthByType("integration")
        val authTypes = auth?.services

        // When takeNotEmpty yields null for a missing or empty description, the title falls back
        // to the provider's default OAuth text.
        results += auth?.description.takeNotEmpty().let {
            createTitleComponent(description = it ?: authStringProvider.defaultOauthDescription)
        }

        // A null or empty service list adds nothing, so the emitted list may hold only the title
        // and the help entry.
        authTypes?.takeIf { it.isNotEmpty() }?.let { types ->
            results += types.map { convertToComponentData(it) }
        }

        if (supportProvider.hasAnySupport()) {
            val help: ComponentData = ComponentData { +IsHelpComponent }
            results += help
        }

        return@runCoroutineWithEmitter results
    } }

    /**
     * Each optional field adds its component only when it is non-null, but the type component is
     * always added. "identity_server" and "blitz_identity" become "open_api",
     * "sap_assertion_ticket" is kept as is, and any other value, for example "google", becomes
     * "oauth2".
     */
    private fun convertToComponentData(authType: OAuthServiceTypeDto) = ComponentData {
        authType.image?.let { +ImageComponent(it) }
        authType.buttonLabel?.let { +DescriptionComponent(it) }
        authType.params?.let { +IdComponent(it.id) }

        +TypeStringComponent(
                when (authType.type) {
                    "identity_server", "blitz_identity" -> "open_api"

                    "sap_assertion_ticket" -> {
                        "sap_assertion_ticket"
                    }
                    else -> "oauth2"
                }
        )

    }

    /** The sign-in page address alone (null when the server gives none). */
    @JvmName("getOAuthUriString")
    fun getOAuthUri(profileId: Int, uri: String, emitListener: EmitListener<String?>) = runCoroutineWithEmitter(emitListener) {
        val bean = api.getOAuthUri(id = profileId, uri = uri)
        // A server error is thrown as a CodeException, so it reaches the listener's error path and
        // not its success path.
        bean.error?.let { throw CodeException(it.code, it.message) }
        bean.success?.uri?.takeIf { it.isNotEmpty() }
    }
}
