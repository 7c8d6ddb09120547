package com.elberex.attestation.data.beans.downloadable

import com.elberex.downloadable.Downloadable
import java.io.Serializable

/**
 * A test's or interview's pictures as one download. Queued under the test id, or the negated
 * interview id, so the two kinds never meet.
 */
class AttestationDownloadable(
    val moduleId: Int,
    val materialId: Int,
    val category: String,
    val name: String?,
    override val innerContent: List<Downloadable>
) : Downloadable, Serializable {

    override val id: Int
        get() = if (category == INTERVIEWS) -materialId else materialId

    /** "tests" or "interviews": the download listeners tell the kinds apart by it. */
    override val type: String
        get() = category

    override val size: Long
        get() = innerContent.sumOf { it.size }

    override val url: String?
        get() = null

    override fun neededForSizeCalculation(): Boolean = false

    companion object {
        const val TESTS = "tests"
        const val INTERVIEWS = "interviews"
    }
}
