package com.elberex.core.events

/**
 * The event bus of the my-team screens (reward changes, user info updates), apart from the
 * app-wide one.
 */
class MyTeamEventBus : AppEventBus()
