package io.jaldafen.android.data.db.popup

/**
 * A stored pop-up: its id, its state ("PROCESS" until shown), the raw JSON it came in, the
 * expiration time (unix seconds, 0 for none) and its background colour.
 */
data class PopUpDbEntity(
    val id: String,
    val state: String,
    val sourceJson: String,
    val expirationTime: Long,
    val backgroundColor: String
)
