package com.elberex.certification.data.answers

/**
 * A file attached to a comment answer; token is set once the file is uploaded.
 */
class FileItem(
    val id: Int,
    val path: String,
    val extension: String,
    val size: Long,
) : Item {
    var error: Boolean = false
    var token: String? = null
}
