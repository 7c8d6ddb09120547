/*
 * Wraps one option String; same shape as StringOptionComponent but a separate type.
 */
package com.elberex.core.data

class StringMultipleOptionComponent(val option: String) : Component
