/*
 * Holds the user's text input; a var, so it is updated in place.
 */
package com.elberex.core.data

class UserInputComponent(var input: String) : Component
