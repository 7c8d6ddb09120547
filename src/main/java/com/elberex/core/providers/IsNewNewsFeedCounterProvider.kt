package com.elberex.core.providers

import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * How many news feed items arrived (by push) that the user has not seen yet.
 */
@Singleton
class IsNewNewsFeedCounterProvider {

    private val mutableCount = MutableStateFlow(0)

    val count: StateFlow<Int> get() = mutableCount

    fun add(value: Int) {
        mutableCount.value += value
    }

    fun clear() {
        mutableCount.value = 0
    }
}
