/*
 * Holds a count as an Int; unlike IsNewComponent it carries a number.
 */
package com.elberex.core.data

class IsNewCountComponent(val count: Int) : Component
