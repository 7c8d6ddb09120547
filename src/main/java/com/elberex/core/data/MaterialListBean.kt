package com.elberex.core.data

import com.elberex.commonresources.data.api.Image
import java.io.Serializable

/**
 * A row of a results list: a test, interview, event or learning item with the user's progress in
 * it. For tests currentTurn/turns are attempts, for interviews turns is the question count, for
 * events currentTurn is the application state and for learning items currentTurn is the percent.
 */
class MaterialListBean(
    val id: Int,
    val name: String,
    val moduleId: Int,
    val moduleTitle: String?,
    val image: Image?,
    val currentTurn: Int,
    val turns: Int,
    val startDate: Long,
    val endDate: Long,
    val order: Int,
    val status: MaterialStatus,
    resultType: ResultType,
    val isTrajectory: Boolean,
    /** Whether the material can be opened (its level is available). */
    isRequired: Boolean,
    val isChecked: Boolean,
    val isChecking: Boolean,
    maxScore: Int,
    currentScore: Int,
    val certificateList: List<CertificateItem?>? = null,
    /** A deadline text and its colour resource, for learning items. */
    val deadlineTitleInfo: kotlin.Pair<String?, Int>? = null,
    val isNew: Boolean = false,
    val hasNewResults: Boolean = false
) : Serializable {

    val type: ResultType = resultType

    val isAvailable: Boolean = isRequired

    val maxScores: Int = maxScore

    val userScore: Int = currentScore
}
