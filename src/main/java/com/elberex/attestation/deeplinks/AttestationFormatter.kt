package com.elberex.attestation.deeplinks

import com.elberex.core.parser.RouterFormatter
import com.elberex.core.parser.Url

/**
 * Builds evaluations links read by AttestationParser: "evaluations/{m}/(tests|interviews|competencies)[/{id}]".
 * The category segment is always written, since a link without it opens the interviews tab.
 */
class AttestationFormatter : RouterFormatter<AttestationFormatterArguments>() {

    override fun formatArguments(data: AttestationFormatterArguments, url: Url): String {
        url.addPathSegments(WebUrlConsts.segment(data.category))
        (data.id ?: data.attemptId)?.let { url.addPathSegments(it.toString()) }
        if (data.isRoot) url.addQuery(WebUrlConsts.QUERY_CLEAR_STACK, true)
        if (data.isSingleScreen) url.addQuery(WebUrlConsts.QUERY_IS_SINGLE_SCREEN, true)
        return url.stringUrl
    }
}
