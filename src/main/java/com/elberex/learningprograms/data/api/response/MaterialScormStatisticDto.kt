package com.elberex.learningprograms.data.api.response

/** The SCORM state of one material as materials/scorm/list sends it. */
typealias MaterialScormStatisticDto = MaterialScormStatisticResponse.ScormDto
