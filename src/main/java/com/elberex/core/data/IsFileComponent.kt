/*
 * Marks an item as a file, with a name defaulting to empty and size to 0.
 */
package com.elberex.core.data

class IsFileComponent(val name: String = "", val size: Long = 0L) : Component {
    constructor(fileSize: Long) : this("", fileSize)
}
