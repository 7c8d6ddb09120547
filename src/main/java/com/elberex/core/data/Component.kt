package com.elberex.core.data

/**
 * One piece of a [ComponentData]; a ComponentData holds at most one component of each class.
 */
interface Component
