/*
 * These are the three states a ScreenOptions entry can hold; DEFAULT is what an entry holds when
 * it is not set.
 */
package com.elberex.screens.android.screenoptions;

public enum OptionValue {
    DEFAULT,
    ENABLED,
    DISABLED
}
