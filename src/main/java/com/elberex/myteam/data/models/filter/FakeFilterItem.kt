package com.elberex.myteam.data.models.filter

import com.elberex.core.providers.filter.data.ContentTypeFilter
import com.elberex.core.providers.filter.data.DeadlineFilter
import com.elberex.core.providers.filter.data.RequiredFilter

/**
 * A stand-for item of one content type, given to a materials filter so that it offers its options
 * (the team's materials themselves are filtered by the server).
 */
class FakeFilterItem(
    override val contentType: String,
) : RequiredFilter.Filter, ContentTypeFilter.Filter, DeadlineFilter.Filter {
    override val isRequired: Boolean = false
    override val deadlineStatus: Int? = null
}
