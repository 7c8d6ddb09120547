/*
 * Holds password rule items; setRules, named updateRules on the JVM so it does not clash with the
 * generated property setter, replaces the list.
 */
package com.elberex.core.data

import com.elberex.core.view.password_rules.PasswordRuleItem

class PasswordRulesComponent(var rules: List<PasswordRuleItem>) : Component {
    @JvmName("updateRules") fun setRules(rules: List<PasswordRuleItem>) { this.rules = rules }
}
