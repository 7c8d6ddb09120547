package com.elberex.core.features.blocking_message.data.network

import com.elberex.common_api.data.network.ImageDto
import com.google.gson.annotations.SerializedName

/**
 * A message from the company that blocks the app until the user reads it (or until it is
 * unblocked): its text, order, picture, when it became active (seconds) and the flags 1/0.
 */
class BlockingMessageDto(
    val id: Int,
    val text: String?,
    val order: Int,
    @SerializedName("is_new")
    private val isNewValue: Int,
    val activatedAt: Long,
    val imageWide: ImageDto?,
    @SerializedName("is_blocked")
    private val isBlockedValue: Int?,
    val unblockText: String
) {
    fun isNew(): Int = isNewValue
    fun isBlocked(): Int? = isBlockedValue
}
