/*
 * Holds the name and the id of an item's parent.
 */
package com.elberex.core.data

class ParentDataComponent(val parentName: String, val parentId: Int) : Component
