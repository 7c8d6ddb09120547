/*
 * Holds an item's tags as a list of plain strings.
 */
package com.elberex.core.data

class TagsComponent(val tags: List<String>) : Component
