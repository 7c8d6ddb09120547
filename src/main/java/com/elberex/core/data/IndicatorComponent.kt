/*
 * Carries a status string for an item's indicator; any text is accepted here.
 */
package com.elberex.core.data

class IndicatorComponent(val status: String) : Component
