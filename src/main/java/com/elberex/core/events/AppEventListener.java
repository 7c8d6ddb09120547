package com.elberex.core.events;

/**
 * Receives the events of an {@link AppEventBus} it was added to.
 */
public interface AppEventListener {
    void onEvent(AppEvent event);
}
