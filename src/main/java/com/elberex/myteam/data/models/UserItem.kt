/*
 * Holds one user's id, name, required image, chief flag and last-active value.
 */
package com.elberex.myteam.data.models

import com.elberex.common_api.data.model.ImageModel

class UserItem(
    val id: Int,
    val name: String,
    val image: ImageModel,
    val isChief: Boolean,
    val lastActive: Int,
)
