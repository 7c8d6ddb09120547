package com.elberex.core.screens.share_screen.utils

import java.io.File

/**
 * Copies the file at this path to [destination], creating its folders and replacing a file that
 * is already there.
 */
fun String.copy(destination: String): File {
    val target = File(destination)
    target.parentFile?.mkdirs()
    return File(this).copyTo(target, overwrite = true)
}
