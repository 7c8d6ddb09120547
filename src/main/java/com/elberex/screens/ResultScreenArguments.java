package com.elberex.screens;

/**
 * A result a screen hands back to the screen under it when it closes (RouterWrapper.backWithResult).
 */
public abstract class ResultScreenArguments implements ScreenArguments {
}
