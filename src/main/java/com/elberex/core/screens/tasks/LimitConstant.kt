package com.elberex.core.screens.tasks

/**
 * The file extensions (lower case, no dot) the app accepts for uploads and can open, by kind.
 * Jpg, jpeg and png are kept apart from the other image formats because only they may be
 * attached as pictures.
 */
object LimitConstant {

    val supportedExtensionImageJpgJpegPng: List<String> = listOf("jpg", "jpeg", "png")

    val supportedExtensionImage: List<String> = listOf("gif", "bmp", "webp", "heic", "heif")

    val supportedExtensionVideo: List<String> = listOf("mp4", "mov", "avi", "mkv", "3gp", "webm", "m4v")

    val supportedExtensionAudio: List<String> = listOf("mp3", "wav", "ogg", "m4a", "aac", "flac")

    val supportedExtensionDocumentPdf: List<String> = listOf("pdf")

    val supportedExtensionsOfDocuments: List<String> = listOf("doc", "docx", "rtf", "txt", "odt")

    val supportedExtensionsOfPresentation: List<String> = listOf("ppt", "pptx", "odp")

    val supportedExtensionsOfTables: List<String> = listOf("xls", "xlsx", "csv", "ods")

    val supportedExtensionDocument: List<String> =
        supportedExtensionDocumentPdf + supportedExtensionsOfDocuments + supportedExtensionsOfPresentation + supportedExtensionsOfTables
}
