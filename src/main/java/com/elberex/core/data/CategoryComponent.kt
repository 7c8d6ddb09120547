/*
 * A component holding a category as a plain string.
 */
package com.elberex.core.data

class CategoryComponent(val category: String) : Component
