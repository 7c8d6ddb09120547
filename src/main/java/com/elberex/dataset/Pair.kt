package com.elberex.dataset

/**
 * Two values carried together, read as left and right.
 */
data class Pair<L, R>(val left: L, val right: R)
