/*
 * A component holding an error code and its message.
 */
package com.elberex.core.data

class ErrorComponent(val code: Int, val message: String) : Component
