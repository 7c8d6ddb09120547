package com.elberex.learningprograms.deeplinks

import com.elberex.core.parser.RouterFormatter
import com.elberex.core.parser.RouterFormatterArguments
import com.elberex.core.parser.Url

/**
 * Links to the learning programs module (type "learning_programs"): the module, or one program in
 * it (and a material of the program). The public link is /lp/{module}/{program}, the form
 * LearningItemUrlConverter reads back.
 */
class LearningProgramFormatter : RouterFormatter<LearningProgramFormatterArguments>() {

    override fun formatWebUrl(data: LearningProgramFormatterArguments): String {
        val url = Url(webLink)
        url.addPathSegments(LearningItemUrlConverter.LEARNING_PROGRAMS_MODULE_SECTION, data.moduleId.toString())
        data.id?.let { url.addPathSegments(it.toString()) }
        // As for learning items, only a SCORM material has a public link of its own.
        if (data.id != null && data.materialId != null && data.contentType == WebUrlConsts.SEGMENT_TYPE_SCORM) {
            url.addPathSegments(WebUrlConsts.SEGMENT_TYPE_SCORM)
        }
        return url.stringUrl
    }

    override fun formatArguments(data: LearningProgramFormatterArguments, url: Url): String {
        data.id?.let { url.addPathSegments(WebUrlConsts.SEGMENT_PROGRAM, it.toString()) }
        data.materialId?.let { url.addPathSegments(WebUrlConsts.SEGMENT_MATERIAL, it.toString()) }
        // A program opened on its own (not over the module's list).
        if (data.isRoot) {
            url.addQuery(WebUrlConsts.QUERY_IS_SINGLE_SCREEN, true)
        }
        return url.stringUrl
    }
}
