package io.jaldafen.android.data.network.wss_responses

/**
 * One row of a pop-up: its blocks from left to right.
 */
data class PopUpRow(val blocks: ArrayList<BlockPopUpNet>)
