package com.elberex.core.services.configuration.data

import com.elberex.commonresources.data.api.Image
import java.io.Serializable

/**
 * An external sign-in service: its kind (oauth2, identity_server, blitz_identity,
 * sap_assertion_ticket), button picture and label, and the id of its settings profile.
 */
class OAuthServiceTypeDto(
    val type: String?,
    val image: Image?,
    val buttonLabel: String?,
    val params: Params?
) : Serializable {
    class Params(val id: Int) : Serializable
}
