package com.elberex.learningprograms.data.api.response

import com.elberex.common_api.data.network.MetaDto
import com.elberex.core.data.api.BaseElberexBean

/** The update list of programs or of their statistics. */
class LearningProgramsUpdateResponse : BaseElberexBean<LearningProgramsUpdateResponse.Success, Any>() {
    class Success(val learningPrograms: List<UpdatedAtDto>?, val meta: MetaDto?)
}
