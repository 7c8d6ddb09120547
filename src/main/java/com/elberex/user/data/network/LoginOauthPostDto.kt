/*
 * A string map that also has a companyId property kept apart from its entries.
 */
package com.elberex.user.data.network

import java.util.HashMap

internal class LoginOauthPostDto(
    val companyId: Int
) : HashMap<String, String>()
