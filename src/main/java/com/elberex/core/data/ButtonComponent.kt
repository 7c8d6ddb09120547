/*
 * A component holding only the text of a button.
 */
package com.elberex.core.data

class ButtonComponent(val text: String) : Component
