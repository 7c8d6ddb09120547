package com.elberex.core.services.time;

/**
 * The current time and the date formats the app shows; times are Unix seconds. Java interface, so
 * Kotlin reads the current time both as {@code getTime()} and {@code time}.
 */
public interface TimeHandler {

    /** Now, in seconds. */
    long getTime();

    /** "14.12.2026" style date of a time in seconds. */
    String getFormattedDate(long time);

    /** "15:30" style time of day. */
    String getFormattedTime(long time);

    /** "14.12.26" style date. */
    String getDateWithYY(long time);
}
