package com.elberex.screens.android.screenoptions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Options of a screen class read by its view and the host activity.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ScreenOptions {

    OptionValue hasActionBar() default OptionValue.DEFAULT;

    OptionValue forcePortrait() default OptionValue.DEFAULT;
}
