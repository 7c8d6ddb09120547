package com.elberex.learningprograms.data.db.bean

import com.elberex.core.services.QualityDownloadable
import com.elberex.downloadable.Downloadable
import java.io.Serializable

/**
 * What a learning program saves for offline use: the files of its stored materials. Videos are
 * offered in qualities ("sd", "hd", ...), the other files (pdf, document, html, scorm) go with every
 * quality; [quality] is the one this item downloads. A program without videos has the one quality
 * [DEFAULT_QUALITY].
 */
class ProgramDownloadable(
    override val id: Int,
    private val moduleId: Int,
    private val videos: Map<String, List<Downloadable>>,
    private val files: List<Downloadable>,
    private var quality: String
) : QualityDownloadable, Serializable {

    override fun getModuleId(): Int = moduleId

    override fun getQuality(): String = quality

    override fun setQuality(quality: String) {
        this.quality = quality
    }

    override val type: String
        get() = TYPE

    override fun getQualities(): List<String> =
        if (videos.isEmpty()) listOf(DEFAULT_QUALITY) else videos.keys.sorted()

    override val innerContent: List<Downloadable>
        get() = files + videos[quality].orEmpty()

    override val size: Long
        get() = innerContent.sumOf { it.size }

    override val url: String?
        get() = null

    /** The bundle has no file of its own: its parts count. */
    override fun neededForSizeCalculation(): Boolean = false

    override fun getForQuality(quality: String): Downloadable =
        ProgramDownloadable(id, moduleId, videos, files, quality)

    override fun getQualityContent(quality: String): Downloadable? =
        if (getQualities().contains(quality)) getForQuality(quality) else null

    override fun equals(other: Any?): Boolean =
        other is ProgramDownloadable && other.id == id

    override fun hashCode(): Int = id

    companion object {
        const val TYPE = "learning_programs"
        const val DEFAULT_QUALITY = "sd"
    }
}
