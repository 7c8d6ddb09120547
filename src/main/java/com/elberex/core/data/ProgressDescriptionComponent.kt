/*
 * Holds a text that describes an item's progress, shown as given.
 */
package com.elberex.core.data

class ProgressDescriptionComponent(val description: String) : Component
