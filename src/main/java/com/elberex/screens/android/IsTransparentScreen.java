package com.elberex.screens.android;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A screen drawn over the one under it: that one stays in the container and keeps the toolbar.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IsTransparentScreen {

    /** Whether the screen is kept as a transparent one when the state is saved and restored. */
    boolean save() default false;
}
