package com.elberex.screens;

/**
 * Arguments a screen is opened with.
 */
public interface ScreenArguments {
}
