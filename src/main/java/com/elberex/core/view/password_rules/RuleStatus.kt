package com.elberex.core.view.password_rules

/**
 * The state of one password rule, with the value the server reports for it in "success": not
 * checked yet, broken, or kept.
 */
enum class RuleStatus(val success: Int) {
    NONE(-1),
    INVALID(0),
    VALID(1);

    companion object {
        fun from(success: Int): RuleStatus = values().firstOrNull { it.success == success } ?: NONE
    }
}
