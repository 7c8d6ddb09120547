package com.elberex.core.events

/**
 * The rewards of a user changed and lists of them should reload.
 */
class RefreshRewards : AppEvent
