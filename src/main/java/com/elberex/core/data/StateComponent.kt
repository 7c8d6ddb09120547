package com.elberex.core.data

/**
 * The check state of a filter item (see [FilterState]).
 */
class StateComponent(val value: FilterState) : Component
