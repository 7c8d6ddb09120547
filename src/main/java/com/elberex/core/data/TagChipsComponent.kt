package com.elberex.core.data

/**
 * Tags shown as chips, each a ComponentData with a TagComponent.
 */
class TagChipsComponent(val chips: List<ComponentData>) : Component
