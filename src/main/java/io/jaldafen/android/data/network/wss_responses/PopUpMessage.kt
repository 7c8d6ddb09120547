/*
 * Parsed pop-up holding its rows, the source JSON, the expiration time (0 when absent) and the
 * background colour.
 */
package io.jaldafen.android.data.network.wss_responses

data class PopUpMessage(val id: String, val sourceJson: String, val rows: ArrayList<PopUpRow>, val expirationTime: Long, val backgroundColor: String)
