/*
 * Implements CommonStringProvider by returning a localized status string from the given Context
 * for each status. When isFemale is true, it picks the feminine-gender variant where one exists.
 */
package com.elberex.core.providers

import android.content.Context
import com.elberex.commonresources.views.CommonStringProvider
import com.elberex.core.R
import com.elberex.core.string

class CommonResourcesStringProvider(private val context: Context) : CommonStringProvider {
    override fun getSuccess(isFemale: Boolean): String {
        return if (isFemale) context.string(R.string.common_passed_fem_gen_status_text)
        else context.string(R.string.common_completed_status_text)
    }

    override fun getFailed(isFemale: Boolean): String {
        return if (isFemale) context.string(R.string.common_failed_fem_gen_status_text)
        else context.string(R.string.common_failed_status_text)
    }

    override fun getChecked(isFemale: Boolean): String {
        return if (isFemale) context.string(R.string.common_checked_fem_gen_status_text)
        else context.string(R.string.common_checked_status_text)
    }

    override fun getNew(isFemale: Boolean): String {
        return if (isFemale) context.string(R.string.common_new_fem_gen_status_text)
        else context.string(R.string.common_new_status_text)
    }

    /**
     * The in-progress status has a single wording, so isFemale is ignored here, as it is for the
     * under-check status below.
     */
    override fun getInProgress(isFemale: Boolean): String {
        return context.string(R.string.common_in_progress_status_text)
    }

    override fun getOnChecking(isFemale: Boolean): String {
        return context.string(R.string.common_under_check_status_text)
    }

    /**
     * The non-feminine assigned text comes from the lowcase assigned resource rather than from a
     * status_text resource like the other statuses.
     */
    override fun getAssigned(isFemale: Boolean): String {
        return if (isFemale) context.string(R.string.common_assigned_fem_gen_status_text)
        else context.string(R.string.common_assigned_lowcase_text)
    }
}
