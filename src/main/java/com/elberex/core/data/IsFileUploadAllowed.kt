/*
 * Flag object with no data; an item is marked by simply holding it.
 */
package com.elberex.core.data

object IsFileUploadAllowed : Component
