/*
 * Stateless singleton flag: an item carries IsMobileIncompatComponent or lacks it.
 */
package com.elberex.core.data

object IsMobileIncompatComponent : Component
