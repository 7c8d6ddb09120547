package com.elberex.core.screens.cropper_screen

/**
 * Receives the path of the cropped picture.
 */
interface CropperScreenCallback {
    fun onCropped(path: String)
}
