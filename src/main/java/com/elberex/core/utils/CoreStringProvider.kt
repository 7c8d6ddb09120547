/*
 * Gives the texts of the shared filters and lists; each property reads its string resource again
 * on every access, so a text follows the context's current language and nothing is cached.
 */
package com.elberex.core.utils

import android.content.Context
import com.elberex.core.R_2

/**
 * Texts of the shared filters and lists, in the language of the given (activity) context.
 */
class CoreStringProvider(private val context: Context) {

    val filterModulesString: String
        get() = context.getString(R_2.string.common_filter_modules_text)

    val filterCategoriesString: String
        get() = context.getString(R_2.string.common_filter_categories_text)

    val surveysFilterTitle: String
        get() = context.getString(R_2.string.common_surveys_text)

    val testsFilterTitle: String
        get() = context.getString(R_2.string.common_tests_text)

    val tagsMoreString: String
        get() = context.getString(R_2.string.core_tags_more_text)

    val deadlineFilterTitle: String
        get() = context.getString(R_2.string.core_deadline_filter_title_text)

    /**
     * The two outcomes the deadline filter offers.
     */
    val passedInDeadlineText: String
        get() = context.getString(R_2.string.common_passed_in_the_deadline_text)

    val notPassedInDeadlineText: String
        get() = context.getString(R_2.string.common_not_passed_in_the_deadline_text)

    /**
     * Title and option of the filter that keeps only required items.
     */
    val requiredFilterTitle: String
        get() = context.getString(R_2.string.common_required_field_text)

    val requiredOnlyText: String
        get() = context.getString(R_2.string.common_filters_only_compulsory_text)

    /**
     * A function rather than a property, but it reads its resource on each call in the same way.
     */
    fun getAllString(): String = context.getString(R_2.string.core_all_text)
}
