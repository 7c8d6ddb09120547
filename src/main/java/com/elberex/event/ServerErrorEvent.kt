package com.elberex.event

import com.elberex.core.events.AppEvent

/**
 * The server answered a call with an error that concerns the whole app rather than the screen
 * that made the call (see [ServerErrorInterceptor.APP_WIDE_CODES]); the main activity's listeners
 * react to it.
 */
class ServerErrorEvent(val code: Int, val message: String?) : AppEvent
