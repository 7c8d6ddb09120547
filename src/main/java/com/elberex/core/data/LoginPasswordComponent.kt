/*
 * Login form state: login, password and save flag are mutable, biometric use and login variants
 * are fixed.
 */
package com.elberex.core.data

class LoginPasswordComponent(var login: String, var password: String, var savePassword: Boolean, val useBiometric: Boolean, val loginVariants: List<String>) : Component
