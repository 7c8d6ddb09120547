/*
 * A program nests its category, its tags and its sections. Each section lists its materials only
 * by id, order and required flag, not as full MaterialDto objects. Every nested list and object
 * may be null.
 */
package com.elberex.learningprograms.data.api.response

import com.elberex.commonresources.data.api.Image

/**
 * A learning program as the server sends it (legacy programs API); times in seconds, flags 0/1.
 */
class LearningProgramDto(
    val id: Int,
    val name: String?,
    val description: String?,
    val updatedAt: Long?,
    val order: Int?,
    val isRequired: Int?,
    val imageWide: Image?,
    val category: CategoryDto?,
    val tags: List<TagDto>?,
    val isFeedbackAvailable: Int?,
    val isFeedbackCommentAvailable: Int?,
    val isAnotherUserFeedbackAvailable: Int?,
    val deadlineForPassingAt: Long?,
    val deadlineForPassingNoticeForTime: Long?,
    val feedbackCount: Int?,
    val feedbackAverageMark: Double?,
    val isFavorite: Int?,
    val moduleName: String?,
    val allowCommenting: Int?,
    val countComments: Int?,
    val countNewComments: Int?,
    val isCommented: Int?,
    val allowSkipMaterial: Int?,
    val maxPoints: Int?,
    val numberingOption: String?,
    val sections: List<SectionDto>?,
) {
    /**
     * The program's category; only id is non-null, and order may position it among categories.
     */
    class CategoryDto(val id: Int, val name: String?, val order: Int?)
    /**
     * One tag of the program; name may be null.
     */
    class TagDto(val id: Int, val name: String?)
    /**
     * A section of the program: order positions it, and materials is null when no list is sent.
     */
    class SectionDto(
        val id: Int,
        val name: String?,
        val description: String?,
        val order: Int?,
        val materials: List<MaterialLightDto>?,
    )
    /**
     * A material's place in a section: its id, its order there and isRequired as 0/1.
     */
    class MaterialLightDto(val id: Int, val order: Int?, val isRequired: Int?)
}
