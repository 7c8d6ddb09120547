/*
 * Holds a time as a String; it is not parsed here.
 */
package com.elberex.core.data

class TimeComponent(val time: String) : Component
