/*
 * Holds the category path segments and reuses the core query keys, so formatter, converter and
 * parser all build and read the same strings.
 */
package com.elberex.attestation.deeplinks

import com.elberex.core.parser.BaseWebUrlConsts

/** The path segments and queries of evaluations links, as AttestationParser reads them back. */
object WebUrlConsts {
    const val SEGMENT_TESTS = "tests"
    const val SEGMENT_INTERVIEWS = "interviews"
    const val SEGMENT_COMPETENCIES = "competencies"
    const val QUERY_IS_SINGLE_SCREEN = BaseWebUrlConsts.QUERY_IS_SINGLE_SCREEN
    const val QUERY_CLEAR_STACK = BaseWebUrlConsts.QUERY_CLEAR_STACK

    /**
     * Has no else branch, so the when must name every category. For example, COMPETENCIES maps to
     * "competencies".
     */
    fun segment(category: AttestationCategory): String = when (category) {
        AttestationCategory.INTERVIEWS -> SEGMENT_INTERVIEWS
        AttestationCategory.TESTS -> SEGMENT_TESTS
        AttestationCategory.COMPETENCIES -> SEGMENT_COMPETENCIES
    }
}
