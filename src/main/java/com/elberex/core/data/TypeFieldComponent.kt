/*
 * Holds a field type as a String.
 */
package com.elberex.core.data

class TypeFieldComponent(val type: String) : Component
