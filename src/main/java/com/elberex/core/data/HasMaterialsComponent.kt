/*
 * A data-less marker component, set or absent on an item.
 */
package com.elberex.core.data

object HasMaterialsComponent : Component
