package com.elberex.authorization.screens.auth2_screen

import com.elberex.core.data.ComponentData
import com.elberex.screens.ScreenArguments

/**
 * A corporate sign-in page: its address, the app's redirect address (its query comes back as the
 * result), the service's settings profile and the row it was chosen from.
 */
class OAuth2Arguments(
    val authUri: String,
    val redirectUri: String,
    val profileId: Int,
    val item: ComponentData
) : ScreenArguments
