package com.elberex.profile.screens.profile

import com.elberex.core.services.dto.RewardDto

class RewardDescendingComparator : Comparator<RewardDto> {
    // Awarded rewards sort by award date, the rest by their order.
    private fun RewardDto.sortValue(): Long =
        if (awardDate > 0 && assignmentId > 0) awardDate else order.toLong()

    /**
     * Arguments are swapped, so a larger sort value, such as a later award date, comes first.
     */
    override fun compare(a: RewardDto, b: RewardDto): Int =
        compareValues(b.sortValue(), a.sortValue())
}
