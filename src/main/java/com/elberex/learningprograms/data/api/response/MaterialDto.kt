package com.elberex.learningprograms.data.api.response

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image
import com.elberex.learningprograms.data.db.bean.LinkObject

/** A material of the programs as the server sends it; flags 0/1, times in seconds. */
class MaterialDto(
    val id: Int,
    val name: String?,
    val type: String?,
    val updatedAt: Long?,
    val maxPoints: Int?,
    val attemptsCount: Int?,
    /** The lowest percent that passes a test. */
    val testBarrier: Int?,
    val isRating: Int?,
    val duration: Long?,
    /** A video's files by quality ("sd", "hd"). */
    val video: Map<String, ApiFile>?,
    /** The material's file by its type (a document's, a PDF's, an HTML page's, a SCORM package's), a link's target, its picture. */
    val pdf: ApiFile?,
    val html: ApiFile?,
    val file: ApiFile?,
    val scorm: ApiFile?,
    val link: LinkObject?,
    val image: Image?,
    val isShowPercent: Int?,
    val allowSkipPages: Int?,
    val isAllowSharePdf: Int?,
    val isFileUploadAllowed: Int?,
    val hasImageQuestion: Int?,
    val hasOpenQuestion: Int?,
    val mobileIncompatability: Int?,
    val isRandomQuestions: Int?,
    val ratingType: String?,
    val customSettings: Map<String, Any?>?,
)
