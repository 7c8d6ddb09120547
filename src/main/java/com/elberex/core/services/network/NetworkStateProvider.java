package com.elberex.core.services.network;

/**
 * Tells whether the device has a working network connection right now. Java interface, so Kotlin
 * callers can read it both as {@code isConnected()} and as the property {@code isConnected}.
 */
public interface NetworkStateProvider {
    boolean isConnected();
}
