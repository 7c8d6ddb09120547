/*
 * Holds a type id as an Int.
 */
package com.elberex.core.data

class TypeIdComponent(val typeId: Int) : Component
