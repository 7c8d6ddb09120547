package com.elberex.core.events;

/**
 * Marker for the events sent over an {@link AppEventBus}.
 */
public interface AppEvent {
}
