package com.elberex.event.listener

import com.elberex.core.events.AppEvent
import com.elberex.core.events.AppEventListener
import com.elberex.core.events.CoreEvents
import com.elberex.core.navigation.BlockingMessageShowListener

/**
 * Each time the app comes to the front (and after a sign-in), the main activity is asked to show
 * the blocking message; it does so only while one is stored for the user.
 */
class BlockingMessageEventListener(private val listener: BlockingMessageShowListener) : AppEventListener {

    override fun onEvent(event: AppEvent) {
        if (event is CoreEvents.ApplicationOpened || event is CoreEvents.Login) {
            listener.startBlockingMessageScreen()
        }
    }
}
