/*
 * A component holding a nested list of comment items.
 */
package com.elberex.core.data

class CommentsListComponent(val items: List<ComponentData>) : Component
