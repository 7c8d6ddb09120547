package com.elberex.attestation.data.beans

import com.elberex.attestation.data.db.interviews.Interview
import com.elberex.attestation.data.db.interviews.InterviewQuestion

/**
 * A stored interview (survey) together with its questions. It is valid when it has questions.
 */
class FullInterview(val interview: Interview, var questions: List<InterviewQuestion>?) {

    val isValid: Boolean get() = !questions.isNullOrEmpty()
}
