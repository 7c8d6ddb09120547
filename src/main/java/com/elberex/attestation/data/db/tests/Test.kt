package com.elberex.attestation.data.db.tests

import com.elberex.attestation.data.beans.downloadable.AttestationDownloadable
import com.elberex.attestation.data.providers.test.TestLevelProvider
import com.elberex.core.app.BaseApp
import com.elberex.core.data.attestation.AttestationItemDTO
import com.elberex.core.data.common.TestSettings
import com.elberex.finaltest.data.common.OptionImpl
import com.elberex.finaltest.data.common.QuestionCommon
import com.elberex.finaltest.data.common.TestCommonImpl
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import java.util.LinkedList

/**
 * A stored test of the evaluations module with its questions; its own settings are kept merged over the module's.
 */
@DatabaseTable(tableName = "tests")
class Test() : TestCommonImpl() {

    @DatabaseField
    var name: String = ""

    @DatabaseField
    var description: String? = null

    @DatabaseField(columnName = LEVEL_ID)
    var levelId: Int = 0

    @DatabaseField
    var order: Int = 0

    @DatabaseField(columnName = "updated_at")
    var updatedAt: Long = 0L

    @DatabaseField(columnName = "is_new")
    var isNew: Boolean = false

    /** A test whose open questions were checked by a reviewer. */
    @DatabaseField(columnName = "is_checked")
    var isChecked: Boolean = false

    /** Set by TestDownloadableCalculator when the test has images to download; not stored. */
    var downloadable: AttestationDownloadable? = null

    /** The most a user can score: every question is worth [scores]. */
    val maxScores: Int
        get() = fullScores

    /** The level the test is in, from the stored levels (null while it is not stored). */
    val level: TestLevel?
        get() = BaseApp.getApplication().assembly.getInstance(TestLevelProvider::class.java).getObject(levelId)

    constructor(dto: AttestationItemDTO, level: TestLevel?, settings: TestSettings) : this() {
        idTest = dto.id
        name = dto.name.orEmpty()
        description = dto.description
        levelId = level?.id ?: dto.levelId
        order = dto.order
        updatedAt = dto.updatedAt
        isNew = dto.isNew
        isChecked = dto.isChecked
        turnsCountTest = dto.turnsCount
        timeLimitTest = dto.timeLimit
        scoresTest = dto.scores
        testSettingsCommon = settings.merge(dto.settings)
        questionsTest = LinkedList(dto.questions.orEmpty().sortedBy { it.order }.map { toQuestion(it) })
    }

    companion object {
        const val LEVEL_ID = "level_id"

        fun toOption(dto: AttestationItemDTO.OptionDTO) =
            OptionImpl(dto.id, dto.text, dto.imageAnswer, if (dto.correct) 1 else 0)

        fun toImage(image: com.elberex.commonresources.data.api.Image?) = QuestionCommon.QuestionImage().apply {
            image ?: return@apply
            xlarge = image.xlarge
            large = image.large
            medium = image.medium
            small = image.small
            origin = image.origin
        }

        fun toQuestion(dto: AttestationItemDTO.QuestionDTO) = QuestionCommon().apply {
            id = dto.id
            question = dto.text.orEmpty()
            type = dto.type ?: "mcq"
            image = toImage(dto.image)
            options = dto.options.orEmpty().map { toOption(it) }.toMutableList()
        }
    }
}
