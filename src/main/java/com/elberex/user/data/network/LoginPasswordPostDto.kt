/*
 * Post payload for login: company id, login and pass values.
 */
package com.elberex.user.data.network

internal class LoginPasswordPostDto(
    val companyId: Int,
    val login: String,
    val pass: String
)
