/*
 * Holds credentials and maps arguments by key; null arguments give an empty map, and a repeated
 * key keeps its last value.
 */
package com.elberex.core.services.account_manager

import com.elberex.core.data.user.AccountArgument

class ElberexAccount(val login: String?, val password: String?, arguments: List<AccountArgument>?) {

    val items: Map<String, String> = HashMap<String, String>()
        .apply {
            arguments?.forEach { put(it.key, it.value) }
        }
}
