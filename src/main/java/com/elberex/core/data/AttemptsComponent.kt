/*
 * A component holding two turn counts: the current turn and the total.
 */
package com.elberex.core.data

class AttemptsComponent(val currentTurn: Int, val turnsCount: Int) : Component
