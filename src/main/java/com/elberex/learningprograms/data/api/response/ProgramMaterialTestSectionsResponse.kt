package com.elberex.learningprograms.data.api.response

import com.elberex.common_api.data.network.MetaDto
import com.elberex.core.data.api.BaseElberexBean

/**
 * Question sections of material tests: each section's test, name and position; a pool section
 * (is_pool 1) gives question_count of its questions to an attempt.
 */
class ProgramMaterialTestSectionsResponse : BaseElberexBean<ProgramMaterialTestSectionsResponse.Success, Any>() {
    class Success(val sections: List<SectionDto>?, val meta: MetaDto?)
    class SectionDto(val id: Int, val testId: Int?, val name: String?, val position: Int?, val isPool: Int?, val questionCount: Int?)
}
