package com.elberex.learningprograms.data.db.tables

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image
import com.elberex.downloadable.Downloadable
import com.elberex.downloadable.SimpleUrlDownloadable
import com.elberex.learningprograms.data.db.bean.ProgramDownloadable
import com.elberex.learningprograms.data.db.bean.Tag
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

/**
 * A learning program of a module (legacy programs storage); times in seconds. Its statistic
 * (LearningProgramStatistic) and sections (LearningProgramSection, with their materials) are
 * joined in by the providers (not columns).
 */
@DatabaseTable
class LearningProgram : Serializable {
    @DatabaseField(id = true, columnName = "id")
    var id: Int = 0
    @DatabaseField
    var name: String = ""
    @DatabaseField
    var description: String = ""
    @DatabaseField
    var updatedAt: Long = 0
    @DatabaseField
    var order: Int = 0
    @DatabaseField
    var isRequired: Boolean = false
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var imageWide: Image? = null
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var category: Category = Category()
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var tags: ArrayList<Tag> = ArrayList()
    @DatabaseField
    var isFeedbackAvaialable: Boolean = false
    @DatabaseField
    var isFeedbackCommentAvaialable: Boolean = false
    @DatabaseField
    var isAnotherUserFeedbackAvaialable: Boolean = false
    @DatabaseField
    var deadlineForPassingAt: Long = 0
    @DatabaseField
    var deadlineForPassingNoticeForTime: Long = 0
    @DatabaseField
    var feedbackCount: Int = 0
    @DatabaseField
    var feedbackAverageMark: Double = 0.0
    @DatabaseField
    var isFavorite: Boolean = false
    @DatabaseField(columnName = "module_id")
    var moduleId: Int = 0
    @DatabaseField
    var moduleName: String = ""
    @DatabaseField
    var allowCommenting: Boolean = false
    @DatabaseField
    var countComments: Int = 0
    @DatabaseField
    var countNewComments: Int = 0
    @DatabaseField
    var isCommented: Boolean = false
    @DatabaseField
    var allowSkipMaterial: Boolean = false
    @DatabaseField
    var maxPoints: Int = 0
    /** How material titles are numbered: "none", "through", "sections" or "hierarchical". */
    @DatabaseField
    var numberingOption: String = "none"

    var statistic: LearningProgramStatistic? = null

    var sections: List<LearningProgramSection>? = null

    /**
     * The files of the program's joined materials for offline use, or null when it has none; made
     * on first use and again by [recalculateDownloadable].
     */
    @Transient
    private var downloadableCalculated = false

    @Transient
    var downloadable: ProgramDownloadable? = null
        get() {
            if (!downloadableCalculated) recalculateDownloadable()
            return field
        }

    fun getNumberingType(): String = numberingOption

    /** Rebuilds [downloadable] from the joined sections' materials (videos by quality, other files). */
    fun recalculateDownloadable() {
        downloadableCalculated = true
        val materials = sections.orEmpty().flatMap { it.materials.orEmpty() }
        val videos = HashMap<String, MutableList<Downloadable>>()
        val files = ArrayList<Downloadable>()
        materials.forEach { material ->
            material.video.forEach { (quality, apiFile) ->
                if (!ApiFile.isEmpty(apiFile)) {
                    videos.getOrPut(quality) { ArrayList() } += SimpleUrlDownloadable(apiFile.url, apiFile.size)
                }
            }
            listOfNotNull(material.pdf, material.file, material.html, material.scorm)
                .filterNot { ApiFile.isEmpty(it) }
                .forEach { files += SimpleUrlDownloadable(it.url, it.size) }
        }
        downloadable = if (videos.isEmpty() && files.isEmpty()) null else ProgramDownloadable(
            id, moduleId, videos, files.distinctBy { it.url },
            videos.keys.sorted().firstOrNull() ?: ProgramDownloadable.DEFAULT_QUALITY
        )
    }

    /** The download state of the program's files as the legacy list last recorded it (null: none). */
    var download: Download? = null

    class Download(var status: String? = null) : Serializable

    data class Category(var id: Int = 0, var name: String = "", var order: Int = 0) : Serializable
}
