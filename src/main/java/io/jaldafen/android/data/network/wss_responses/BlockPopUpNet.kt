/*
 * One pop-up block; the deserializer fills absent fields with empty strings, never null.
 */
package io.jaldafen.android.data.network.wss_responses

data class BlockPopUpNet(val type: String, val backgroundImage: String?)
