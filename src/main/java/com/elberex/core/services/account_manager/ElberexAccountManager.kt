package com.elberex.core.services.account_manager

/**
 * The device account the signed-in user is kept under.
 */
interface ElberexAccountManager {
    fun getAccount(): ElberexAccount?
    fun saveAccount(account: ElberexAccount)
    fun removeAccount()
}
