package com.elberex.downloadable

/**
 * Storage key of a queue entry: id plus type, the same pair the queue matches entries by.
 */
data class Key(val id: Int, val type: String) {
    companion object {
        fun of(downloadable: Downloadable): Key = Key(downloadable.id, downloadable.type)
    }
}
