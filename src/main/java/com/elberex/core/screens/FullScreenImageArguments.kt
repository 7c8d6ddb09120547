package com.elberex.core.screens

import com.elberex.commonresources.data.api.Image
import com.elberex.screens.ScreenArguments

/**
 * The picture to show full screen.
 */
class FullScreenImageArguments(
    val image: Image
) : ScreenArguments
