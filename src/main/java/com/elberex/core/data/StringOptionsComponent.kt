/*
 * Holds a list of option strings for an item.
 */
package com.elberex.core.data

class StringOptionsComponent(val options: List<String>) : Component
