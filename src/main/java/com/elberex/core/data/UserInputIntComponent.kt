/*
 * Holds a mutable Int input; input is a read-only view of userInput.
 */
package com.elberex.core.data

class UserInputIntComponent(var userInput: Int) : Component {
    val input: Int get() = userInput
}
