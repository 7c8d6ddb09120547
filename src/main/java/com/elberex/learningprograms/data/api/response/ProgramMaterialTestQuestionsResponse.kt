/*
 * The server's answer with the questions of material tests and meta, in Success; both nullable.
 */
package com.elberex.learningprograms.data.api.response

import com.elberex.common_api.data.network.MetaDto
import com.elberex.core.data.api.BaseElberexBean

class ProgramMaterialTestQuestionsResponse : BaseElberexBean<ProgramMaterialTestQuestionsResponse.Success, Any>() {
    class Success(val questions: List<ProgramMaterialTestQuestionDto>?, val meta: MetaDto?)
}
