/*
 * Keeps the signed-in user as one Android device account of [accountType]. Saving first removes
 * any account of that type, then stores the password with the account and each item as user data.
 * It also stores the item keys joined by ";" under one extra key, so that getAccount, which reads
 * the first account of the type, can find and rebuild every item.
 */
package com.elberex.core.services.account_manager

import android.accounts.Account
import android.accounts.AccountManager
import com.elberex.core.app.BaseApp
import com.elberex.core.data.user.AccountArgument

/**
 * [ElberexAccountManager] over Android's AccountManager, with accounts of [accountType]; the
 * account's extra values are kept as its user data.
 */
class AndroidElberexAccountManager(private val accountType: String) : ElberexAccountManager {

    /**
     * Looked up from the application on each access, so no manager is held between calls.
     */
    private val manager: AccountManager
        get() = AccountManager.get(BaseApp.getApplication())

    override fun getAccount(): ElberexAccount? {
        val account = manager.getAccountsByType(accountType).firstOrNull() ?: return null
        // Empty pieces are dropped, so an account saved with no items (keys joined to "") reads
        // back with an empty list; for example "a;b" gives items a and b.
        val keys = manager.getUserData(account, KEYS)?.split(SEPARATOR)?.filter { it.isNotEmpty() }.orEmpty()
        return ElberexAccount(
            account.name,
            manager.getPassword(account),
            keys.map { AccountArgument(it, manager.getUserData(account, it) ?: "") }
        )
    }

    override fun saveAccount(account: ElberexAccount) {
        // Runs before the login check, so a null login returns with no account of the type left.
        removeAccount()
        val androidAccount = Account(account.login ?: return, accountType)
        manager.addAccountExplicitly(androidAccount, account.password, null)
        account.items.forEach { (key, value) -> manager.setUserData(androidAccount, key, value) }
        // The key list is written after the items and is what getAccount reads them by.
        manager.setUserData(androidAccount, KEYS, account.items.keys.joinToString(SEPARATOR))
    }

    override fun removeAccount() {
        manager.getAccountsByType(accountType).forEach { manager.removeAccountExplicitly(it) }
    }

    private companion object {
        const val KEYS = "elberex_keys"
        const val SEPARATOR = ";"
    }
}
