package com.elberex.downloadable

/**
 * Something that can be saved for offline use: one file (url and size) or a bundle of inner
 * parts. Items are matched by id plus type.
 */
interface Downloadable {
    val id: Int
    val type: String
    val size: Long
    val url: String?
    val innerContent: List<Downloadable>

    /**
     * False when the item adds nothing of its own to the space a download needs.
     */
    fun neededForSizeCalculation(): Boolean
}
