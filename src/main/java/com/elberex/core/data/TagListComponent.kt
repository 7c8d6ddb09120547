package com.elberex.core.data

/**
 * The tags of an item, each a ComponentData with a TagComponent (a "more" item carries
 * IsMoreComponent).
 */
class TagListComponent(val tags: List<ComponentData>) : Component
