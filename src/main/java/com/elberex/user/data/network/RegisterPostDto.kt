/*
 * Post payload for registration: company id and a login that may be null.
 */
package com.elberex.user.data.network

internal class RegisterPostDto(
    val companyId: Int,
    val login: String?
)
