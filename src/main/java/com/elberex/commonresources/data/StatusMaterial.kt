package com.elberex.commonresources.data

/**
 * The status of a material, task or event. The order matters: callers sort by ordinal, show the
 * lowest as a card's badge and group lists in this order.
 */
enum class StatusMaterial {
    FAILURE,
    SUCCESS,
    ASSIGNED,
    IN_PROGRESS,
    NONE,
    NEW,
    ON_CHECKING,
    PASSED,
    CHECKED,
    WARNING,
    CHECKED_NOT_ACTIVE,
    LOCKED,
    VIEWED,
    NOT_USED
}
