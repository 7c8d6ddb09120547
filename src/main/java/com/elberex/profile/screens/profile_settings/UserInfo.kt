package com.elberex.profile.screens.profile_settings

import com.elberex.common_api.data.model.ImageModel

/**
 * The settings screen's header: the avatar, the full name and the login (e-mail).
 */
class UserInfo(
    val avatar: ImageModel?,
    val name: String,
    val email: String
) {
    val login: String get() = email
}
