/*
 * Wraps a single option String for an item.
 */
package com.elberex.core.data

class StringOptionComponent(val option: String) : Component
