/*
 * Holds a date as a String; it is not parsed here.
 */
package com.elberex.core.data

class StringDateComponent(val date: String) : Component
