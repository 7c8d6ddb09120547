/*
 * Redraws the toolbar favourite state for each emitted flag; the toolbar must be non-null by the
 * time a value is collected.
 */
package com.elberex.tasks.screens.process

import androidx.appcompat.widget.Toolbar

import kotlinx.coroutines.flow.FlowCollector

internal class TaskProcessFavoriteCollector(
    private val screen: TaskProcessScreen,
    private val toolbar: Toolbar?
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        screen.updateIsFavorite(value, toolbar!!)
    }
}
