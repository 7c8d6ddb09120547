package com.elberex.learningprograms.data.db.tables

import com.elberex.commonresources.data.api.ApiFile
import com.elberex.commonresources.data.api.Image
import com.elberex.core.data.common.CustomTestSettings
import com.elberex.learningprograms.data.db.bean.LinkObject
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.io.Serializable

/**
 * A material of the learning programs (legacy programs storage): its kind ("test", "video",
 * "pdf", "longread", "scorm", ...), points and test settings; times in seconds. The user's
 * statistic is kept in LearningProgramMaterialStatistic and joined in by the providers.
 */
@DatabaseTable
class LearningProgramMaterial : Serializable {
    @DatabaseField(id = true, columnName = "id")
    var id: Int = 0
    @DatabaseField
    var name: String = ""
    @DatabaseField(columnName = "type")
    var materialType: String = ""
    @DatabaseField
    var updatedAt: Long = 0
    @DatabaseField
    var maxPoints: Int = 0
    @DatabaseField
    var attemptsCount: Int = 0
    @DatabaseField
    var isRating: Boolean = false
    @DatabaseField
    var duration: Long = 0
    /** Lowest percent that passes a test. */
    @DatabaseField
    var testBarrier: Int = 0
    @DatabaseField
    var isShowPercent: Boolean = false
    /** Long read pages may be opened in any order. */
    @DatabaseField
    var allowSkipPages: Boolean = false
    @DatabaseField
    var isAllowSharePdf: Boolean = false
    @DatabaseField
    var isFileUploadAllowed: Boolean = false
    @DatabaseField
    var hasImageQuestion: Boolean = false
    @DatabaseField
    var hasOpenQuestion: Boolean = false
    /** True when the server marks a scorm package as not working on phones. */
    @DatabaseField
    var mobileIncompatability: Boolean? = null
    /** The files of the material, by its type. */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var pdf: ApiFile? = null
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var html: ApiFile? = null
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var file: ApiFile? = null
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var scorm: ApiFile? = null
    /** Video files by quality ("sd", "hd", ...). */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var video: HashMap<String, ApiFile> = HashMap()
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var link: LinkObject? = null
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var image: Image? = null

    /** A test's questions come in random order. */
    @DatabaseField
    var isRandomQuestions: Boolean = false
    /** "fix": the full points only when a test is passed; otherwise the points of the questions. */
    @DatabaseField
    var ratingType: String = ""
    /** The user has made an attempt since the material was last loaded. */
    @DatabaseField
    var wasAttemptImprove: Boolean = false
    /** The test settings of the material, merged over the module's. */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    var customSettings: CustomTestSettings? = null

    var statistic: LearningProgramMaterialStatistic? = null

    /** Pages of a longread, joined in by the providers. */
    var longreadPages: List<ProgramMaterialLongreadPage>? = null

    fun hasOpenQuestions(): Boolean = hasOpenQuestion

    /** The test settings: whether the result text is shown, the texts per result, whether answers can be seen. */
    fun showResultText(): Boolean = customSettings?.getBoolean("show_result_text") ?: false

    val testPassed: String
        get() = customSettings?.getString("test_passed").orEmpty()

    val testPerfect: String
        get() = customSettings?.getString("test_perfect").orEmpty()

    val testFailed: String
        get() = customSettings?.getString("test_failed").orEmpty()

    fun allowSeeDetails(): Boolean = customSettings?.getBoolean("allow_see_details") ?: false

    /** Which answers a finished attempt shows: 1 none, 2 all, 3 only the wrong ones. */
    fun showAnswers(): Int = customSettings?.getInt("show_answers") ?: 0

    fun getType(): String = materialType

    val type: String
        @JvmName("type") get() = materialType
}
