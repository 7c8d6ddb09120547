package com.elberex.profile.utils

/**
 * Receives the path of a picture the user took or chose (for the avatar).
 */
interface OnTransferUri {
    fun onTransfer(path: String?)
}
