package com.elberex.authorization.services

/**
 * Gives the current update rule.
 */
fun interface UpdateRuleProvider {
    fun getRule(): UpdateRule
}
