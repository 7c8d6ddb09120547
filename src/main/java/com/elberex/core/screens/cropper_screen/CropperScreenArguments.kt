package com.elberex.core.screens.cropper_screen

import com.elberex.screens.ScreenArguments

/**
 * The picture to crop (a file path or a content URI) and who gets the result.
 */
class CropperScreenArguments(
    val path: String,
    val callback: CropperScreenCallback
) : ScreenArguments
