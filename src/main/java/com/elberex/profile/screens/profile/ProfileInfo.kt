package com.elberex.profile.screens.profile

import com.elberex.common_api.data.model.FileModel

/**
 * The profile screen's header: the avatar and the full name.
 */
class ProfileInfo(
    val avatar: FileModel?,
    val name: String
)
