/*
 * A data-less marker component; only whether an item has it counts.
 */
package com.elberex.core.data

object HasChildrenComponent : Component
