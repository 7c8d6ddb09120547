package com.elberex.core.services.dto

/** `GET file/token` answer: a token to add to a file link. */
class FileTokenResponse(val token: String)
