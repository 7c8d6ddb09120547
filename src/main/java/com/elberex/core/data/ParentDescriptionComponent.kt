/*
 * Holds the description text of an item's parent, as given.
 */
package com.elberex.core.data

class ParentDescriptionComponent(val parentDescription: String) : Component
