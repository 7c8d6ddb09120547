package com.elberex.learningprograms.data.model

import com.elberex.common_api.data.model.FileModel

/**
 * One page of a long read as the screen shows it: its place (serialNumber, from 0), title, the
 * title of the next page (null on the last one), the file with its text, how much of it was read
 * (0..1), the text format and the pictures in it. [content] is the page text once the file is read.
 */
data class LongReadPageModel(
    val longreadId: Int,
    val uuid: String,
    val serialNumber: Int,
    val title: String?,
    val nextTitle: String?,
    val file: FileModel,
    val progress: Float,
    val format: Type,
    val images: List<FileModel>,
    val content: String = ""
) {
    val nextPage: String?
        get() = nextTitle

    /** The page's place in the long read, from 0. */
    val order: Int
        get() = serialNumber

    /** The text format of the page (the same as [format]). */
    val type: Type
        get() = format

    enum class Type { Html, Markdown }
}
