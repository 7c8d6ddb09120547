package com.elberex.core.view.password_rules

/**
 * One password rule as shown under the password field: its text and its state, built from the
 * server's "success" value.
 */
class PasswordRuleItem(
    val text: String,
    success: Int
) {
    val status: RuleStatus = RuleStatus.from(success)
}
