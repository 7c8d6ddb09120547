package com.elberex.core.screens.cropper_screen

import com.elberex.screens.ScreenArguments

/**
 * The picture to crop (a file path or a content URI) and who gets the result; [isWide] crops the
 * 16:9 of a cover instead of a square; [isCircle] is taken but not acted on: every crop keeps its corners.
 */
class CropperScreenArguments(
    val path: String,
    val callback: CropperScreenCallback,
    val isWide: Boolean = false,
    val isCircle: Boolean = false
) : ScreenArguments
