/*
 * A component holding a single category title string.
 */
package com.elberex.core.data

class CategoryTitleComponent(val title: String) : Component
