/*
 * Post payload for SMS login: company id, phone and code.
 */
package com.elberex.user.data.network

internal class LoginSmsPostDto(
   val companyId: Int,
   val phone: String,
   val code: String
)
