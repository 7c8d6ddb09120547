package com.elberex.authorization.screens.login_help

import kotlinx.coroutines.flow.FlowCollector

/** Puts each new unread count of the support chat on the list's chat row. */
class SupportChatCountCollector(private val adapter: LoginHelpAdapter) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        adapter.setChatCount(value)
    }
}
