package com.elberex.core.providers.filter.data

/**
 * An item several filters of a list can look at (each filter reads its own interface).
 */
interface UnionFilter
