/*
 * Holds a URL string for an item; nothing here checks its format.
 */
package com.elberex.core.data

class LinkComponent(val url: String) : Component
